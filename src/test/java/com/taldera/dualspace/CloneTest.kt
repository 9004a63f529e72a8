/*
 * Runs cloning flows through the real home screen under Robolectric: adding apps from the picker
 * dialog, tapping clones and placeholders, and opening home from a shortcut intent. Each test
 * starts from freshProcess and drives the UI through shared helpers. It then checks the virtual
 * engine, the database, BusinessManager and the activities that were started.
 */
package com.taldera.dualspace

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.taldera.dualspace.activity.HomeActivity
import com.taldera.dualspace.activity.LaunchActivity
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.db.AppDatabase
import com.taldera.dualspace.model.AppItem
import com.welen.virtual.client.core.VirtualCore
import com.welen.virtual.client.ipc.VActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CloneTest {
    @Before
    fun setUp() = freshProcess()

    /**
     * Opens the picker with the add button, ticks every row whose label is in labels, then
     * confirms. Only rows the RecyclerView has laid out are checked, so each label must be on a
     * visible row.
     */
    private fun addClones(activity: HomeActivity, vararg labels: String) {
        activity.findViewById<android.view.View>(R.id.btn_add)!!.performClick()
        settle()
        val rows = activity.appDialog!!.findViewById<RecyclerView>(R.id.rv_apps)!!
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            if (row.findViewById<TextView>(R.id.tv_app_name)!!.text in labels) row.performClick()
        }
        activity.appDialog!!.findViewById<android.view.View>(R.id.btn_confirm)!!.performClick()
        settle()
    }

    /** Taps a cell and runs the LaunchActivity that it starts. */
    private fun tap(activity: HomeActivity, position: Int): Intent {
        val grid = grid(activity, 0)
        grid.performItemClick(grid.getChildAt(position), position, 0)
        settle()
        // The intent that home started is taken from its started-activity queue before
        // LaunchActivity is built from it.
        val launch = shadowOf(activity).nextStartedActivity
        // Building LaunchActivity with that intent runs its launch step, whose effects the tests
        // then read from the engine.
        Robolectric.buildActivity(LaunchActivity::class.java, launch).setup()
        settle()
        return launch
    }

    /**
     * Picking an app a second time creates a second clone under user 1 while the first stays under
     * user 0. The new clone is stored third, after Mail and Maps.
     */
    @Test
    fun addedAppsBecomeClonesAndASecondCloneGetsTheNextUser() {
        installOnDevice("a.mail", "Mail")
        installOnDevice("a.maps", "Maps")
        val activity = startHome()
        addClones(activity, "Mail", "Maps")
        assertEquals(listOf("Mail", "Maps"), (0..1).map { cellName(grid(activity, 0), it) })
        assertTrue(VirtualCore.get().isAppInstalled("a.mail") && VirtualCore.get().isAppInstalled("a.maps"))
        // Confirming also closes the picker.
        assertTrue(!activity.appDialog!!.isShowing)
        addClones(activity, "Mail")
        assertEquals(listOf(0, 1), AppDatabase.userIds("a.mail"))
        assertEquals(1, BusinessManager.loadApps()[2].userId)
    }

    /**
     * Two clones of one app put user 0 at position 0 and user 1 at position 1, so tapping position
     * 1 must pass user_id 1 and start that user's copy.
     */
    @Test
    fun tappingACloneStartsItForItsUser() {
        installOnDevice("b.notes", "Notes")
        val activity = startHome()
        addClones(activity, "Notes")
        addClones(activity, "Notes")
        val launch = tap(activity, 1)
        assertEquals(LaunchActivity::class.java.name, launch.component!!.className)
        assertEquals(1, launch.getIntExtra("user_id", -1))
        assertTrue(("b.notes" to 1) in VActivityManager.get().runningApps())
        // The clone's own activity is started through the application, not through the home
        // activity.
        assertEquals("b.notes", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.`package`)
    }

    /**
     * Stores two placeholder rows with needInstall true: one whose path is the app's real install
     * location, and one whose package was never installed on the device.
     */
    @Test
    fun tappingAPlaceholderInstallsAndLaunchesIt() {
        val info = installOnDevice("c.game", "Game")
        AppDatabase.insert(AppItem(0, "c.game", 0, "Game", null, true, info.sourceDir))
        AppDatabase.insert(AppItem(0, "c.gone", 0, "Gone", null, true, "/data/app/gone.apk"))
        // Reloading after direct inserts lets BusinessManager see the rows before home starts.
        BusinessManager.loadAll()
        val activity = startHome()
        tap(activity, 0)
        assertTrue(("c.game" to 0) in VActivityManager.get().runningApps())
        // A successful install clears the placeholder flag in what BusinessManager holds.
        assertEquals(false, BusinessManager.loadApps()[0].needInstall)
        val grid = grid(activity, 0)
        grid.performItemClick(grid.getChildAt(1), 1, 0)
        settle()
        // A placeholder that cannot be installed reports its name in a toast.
        assertEquals("Gone could not be installed", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Home created from a shortcut intent forwards package and user to LaunchActivity and finishes
     * itself, even though the package was never cloned in this test.
     */
    @Test
    fun aShortcutIntentLaunchesTheCloneAndFinishesHome() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
                .putExtra("from_shortcut", true).putExtra("app_package_name", "d.chat")
                .putExtra("app_user_id", 2).putExtra("app_name", "Chat")
        // Only create runs, so the forwarding must happen in onCreate.
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).create().get()
        val launch = shadowOf(activity).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, launch.component!!.className)
        assertEquals(listOf("d.chat", 2), listOf(launch.getStringExtra("package_name"), launch.getIntExtra("user_id", 0)))
        assertTrue(activity.isFinishing)
    }
}
