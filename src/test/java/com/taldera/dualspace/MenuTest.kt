/*
 * Covers the side drawer and what its items do: the clear switch, links to other screens, the
 * rating prompt, white-list storage and its effect on clearing, sharing, and feedback. Each test
 * starts from freshProcess and mostly clicks views, then reads the next started activity from
 * Robolectric's shadow.
 */
package com.taldera.dualspace

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.support.v4.widget.DrawerLayout
import com.taldera.dualspace.activity.AboutUsActivity
import com.taldera.dualspace.activity.AccelerateActivity
import com.taldera.dualspace.activity.FeedbackActivity
import com.taldera.dualspace.activity.WhiteListActivity
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.db.AppDatabase
import com.taldera.dualspace.model.AppItem
import com.welen.virtual.client.ipc.VActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @Before
    fun setUp() = freshProcess()

    @Test
    fun theClearSwitchHidesClearAndIsKept() {
        // The second startHome must read the switch's stored state, so the setting outlives the
        // first activity.
        startHome().findViewById<View>(R.id.menu_clear_switch)!!.performClick()
        assertEquals(View.INVISIBLE, startHome().findViewById<View>(R.id.btn_clear)!!.visibility)
    }

    @Test
    fun theDrawerOpensAndItsItemsLeadToTheirScreens() {
        val activity = startHome()
        // Records the drawer's latest state; tapping the slider bar must start it settling open.
        var state = DrawerLayout.STATE_IDLE
        activity.findViewById<DrawerLayout>(R.id.drawerLayout)!!.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                state = newState
            }
        })
        activity.findViewById<View>(R.id.slider_bar)!!.performClick()
        assertEquals(DrawerLayout.STATE_SETTLING, state)
        // The started-activity queue is read once per click, so one extra start from any item
        // would break the next check.
        for ((item, screen) in listOf(R.id.menu_clear_white_list to WhiteListActivity::class.java,
                R.id.menu_feedback to FeedbackActivity::class.java, R.id.menu_about to AboutUsActivity::class.java)) {
            activity.findViewById<View>(item)!!.performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // Praise opens the rating dialog instead of an activity.
        activity.findViewById<View>(R.id.menu_praise)!!.performClick()
        assertTrue(activity.gradeDialog.isShowing)
    }

    /**
     * Ticking the first row keeps that app on the white list after a pause and a process restart.
     * The accelerate screen then stops the running clones that are not on the list and finishes at
     * once.
     */
    @Test
    fun whiteListChecksAreKeptAndClearSparesThem() {
        AppDatabase.insert(AppItem(0, "f.kept", 0, "Kept", null, false, "/k"))
        AppDatabase.insert(AppItem(0, "f.stopped", 0, "Stopped", null, false, "/s"))
        val screen = Robolectric.buildActivity(WhiteListActivity::class.java).setup()
        // The list is reached as the first child of the content frame; its first row is Kept, the
        // first app inserted.
        val rows = screen.get().window.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup
        (rows.getChildAt(0) as RecyclerView).getChildAt(0).findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        // The pause is the only step between the click and the restart, so the checks must be
        // stored by then.
        screen.pause()
        freshProcess()
        BusinessManager.loadAll()
        settle()
        assertEquals(setOf("f.kept"), BusinessManager.whiteListMap().keys)
        // Both apps are marked as running for user 0 before clearing, so the list alone decides
        // which one survives.
        VActivityManager.get().initProcess("f.kept", "f.kept", 0)
        VActivityManager.get().initProcess("f.stopped", "f.stopped", 0)
        assertTrue(Robolectric.buildActivity(AccelerateActivity::class.java).setup().get().isFinishing)
        val running = VActivityManager.get().runningApps()
        assertTrue(("f.kept" to 0) in running)
        assertFalse(("f.stopped" to 0) in running)
    }

    @Test
    fun shareOpensAChooserWithTheStoreLink() {
        val activity = startHome()
        activity.findViewById<View>(R.id.btn_share)!!.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        // The store link sits in the text of the intent wrapped by the chooser, not in the chooser
        // intent itself.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(text.contains("details?id=com.taldera.dualspace"))
    }

    /**
     * Sending with an empty box starts nothing; with text, it starts an intent carrying exactly
     * that text.
     */
    @Test
    fun feedbackSendsOnlyText() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_send)!!.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.findViewById<EditText>(R.id.et_feedback)!!.setText("Works well")
        activity.findViewById<View>(R.id.btn_send)!!.performClick()
        assertEquals("Works well", shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    }
}
