/*
 * Checks how stored clones fill the home pager and how recommended apps are added on the first
 * start only.
 */
package com.taldera.dualspace

import android.support.v4.widget.DrawerLayout
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.db.AppDatabase
import com.taldera.dualspace.model.AppItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = freshProcess()

    /**
     * 13 rows give two pages: 12 on the first, in insertion order, and the 13th alone on the
     * second.
     */
    @Test
    fun storedClonesShowInPagesOfTwelveInOrder() {
        repeat(13) { AppDatabase.insert(AppItem(0, "p.app$it", 0, "App $it", null, false, "/x")) }
        BusinessManager.loadAll()
        val activity = startHome()
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawerLayout) is DrawerLayout)
        assertEquals(2, activity.findViewById<android.support.v4.view.ViewPager>(R.id.viewpager)!!.adapter!!.count)
        assertEquals(12, grid(activity, 0).count)
        assertEquals(listOf("App 0", "App 11"), listOf(cellName(grid(activity, 0), 0), cellName(grid(activity, 0), 11)))
        assertEquals(1, grid(activity, 1).count)
        assertEquals("App 12", cellName(grid(activity, 1), 0))
    }

    /**
     * Only a recommended package that is installed on the device becomes a placeholder. After it
     * is deleted, a fresh process does not add it back, so whatever marks the first start outlasts
     * freshProcess.
     */
    @Test
    fun recommendedAppsArePutOnTheGridOnTheFirstStartOnly() {
        installOnDevice("com.tencent.mm", "Chat")
        startHome()
        val placeholders = BusinessManager.loadApps().filter { it.needInstall }
        assertEquals(listOf("com.tencent.mm"), placeholders.map { it.packageName })
        AppDatabase.remove(placeholders[0].id)
        freshProcess()
        BusinessManager.loadAll()
        startHome()
        assertEquals(0, BusinessManager.loadApps().size)
    }
}
