/*
 * Checks the prompts home can show when it starts: update, rating, user guide and action guide,
 * the not-supported dialog, and ads. Each test starts from freshProcess. Remote config values set
 * here are cleared in tearDown so they do not carry into later tests.
 */
package com.taldera.dualspace

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.taldera.dualspace.activity.HomeActivity
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.guide.UserGuideActivity
import com.taldera.dualspace.utils.PrefsHelper
import com.welen.ads.AdManager
import com.welen.config.ConfigManager
import com.welen.virtual.client.core.VirtualCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PromptTest {
    @Before
    fun setUp() = freshProcess()

    @After
    fun tearDown() {
        ConfigManager.setValue("latest_version", null)
        ConfigManager.setValue("force_update", null)
    }

    /**
     * latest_version 2 with force_update true shows the update dialog with no cancel button, and
     * back does not close it; a second home start does not show it again.
     */
    @Test
    fun anUpdatePromptsOnceAndAForcedOneCannotBeCancelled() {
        ConfigManager.setValue("latest_version", "2")
        ConfigManager.setValue("force_update", "true")
        val dialog = startHome().updateDialog
        assertTrue(dialog.isShowing)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_cancel)!!.visibility)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        assertFalse(startHome().updateDialog.isShowing)
    }

    /**
     * With is_new_user false, the prompt stays hidden at launch count 2 and shows at 3. Cancelling
     * it keeps it hidden at the next start.
     */
    @Test
    fun theRatingPromptShowsOnceDue() {
        PrefsHelper.putBoolean("is_new_user", false)
        PrefsHelper.putInt("launch_count", 2)
        assertFalse(startHome().gradeDialog.isShowing)
        PrefsHelper.putInt("launch_count", 3)
        val dialog = startHome().gradeDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_cancel)!!.performClick()
        assertFalse(startHome().gradeDialog.isShowing)
    }

    /**
     * The first home start opens the user guide, and three taps on its start button finish it.
     * Home then shows the action guide: a Next tap and one back leave it open, and a second back
     * closes it. The stored flag means later starts have no action guide.
     */
    @Test
    fun theGuideOpensUntilItsStartThenTheActionGuideOnce() {
        val home = startHome()
        assertEquals(UserGuideActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        val guide = Robolectric.buildActivity(UserGuideActivity::class.java).setup().get()
        repeat(3) { guide.findViewById<View>(R.id.btn_start)!!.performClick() }
        assertTrue(guide.isFinishing)
        val activity = startHome()
        assertEquals(null, shadowOf(activity).nextStartedActivity?.component)
        val actionGuide = activity.actionGuide!!
        assertTrue(actionGuide.isShowing)
        actionGuide.content.findViewById<View>(R.id.btn_next)!!.performClick()
        activity.onBackPressed()
        assertTrue(actionGuide.isShowing)
        activity.onBackPressed()
        assertFalse(actionGuide.isShowing)
        assertTrue(PrefsHelper.getBoolean("show_action_guide", false))
        assertNull(startHome().actionGuide)
    }

    @Test
    fun anEngineThatCannotStartGivesTheNotSupportedDialog() {
        val app = RuntimeEnvironment.getApplication()
        // Replacing the engine's virtual directory with a plain file makes startup fail; the
        // exception is swallowed so the test can go on with a failed engine.
        val room = File(app.filesDir, "virtual")
        room.deleteRecursively()
        room.writeText("taken")
        try {
            VirtualCore.get().startup(app)
        } catch (e: IllegalStateException) {
        }
        // Removing the file lets the startup at the end of the test succeed, leaving the engine
        // ready for later tests.
        room.delete()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The not-supported dialog's confirm button finishes home only once the main looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        VirtualCore.get().startup(app)
    }

    /**
     * After settling, home holds one banner and shows the ad guide. With interstitials enabled,
     * two return cycles show one interstitial, not two.
     */
    @Test
    fun theBannerShowsAndALaunchBringsOneInterstitialOnReturn() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle()
        assertEquals(1, home.get().findViewById<ViewGroup>(R.id.ads_banner)!!.childCount)
        assertEquals(View.VISIBLE, home.get().findViewById<View>(R.id.ff_ads_guide)!!.visibility)
        val shown = AdManager.interstitialsShown
        BusinessManager.setShowInterstitial(true)
        home.pause().stop().restart().start().resume()
        home.pause().stop().restart().start().resume()
        assertEquals(shown + 1, AdManager.interstitialsShown)
    }
}
