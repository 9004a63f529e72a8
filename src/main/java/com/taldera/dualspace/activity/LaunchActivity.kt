/*
 * Reads the target from the intent extras, checks and launches it on a background task, then
 * returns to the UI thread to report failure and finish.
 */
package com.taldera.dualspace.activity

import android.app.Activity
import android.os.Bundle
import com.taldera.dualspace.R
import com.taldera.dualspace.business.AppInstaller
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.ext.showToast
import com.taldera.dualspace.utils.TaskRunner
import com.welen.virtual.client.core.VirtualCore

/** Starts a clone (package_name, user_id, app_name) in the virtual space, then finishes. */
class LaunchActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val packageName = intent.getStringExtra("package_name")
        // A missing user_id falls back to user 0.
        val userId = intent.getIntExtra("user_id", 0)
        val appName = intent.getStringExtra("app_name")
        val callback = object : VirtualCore.UiCallback {
            override fun onAppOpened(packageName: String, userId: Int) {
                // Fires only when the clone actually opens, raising the flag that
                // shouldShowInterstitial later reports.
                BusinessManager.setShowInterstitial(true)
            }
        }
        TaskRunner.runAsync {
            // Short-circuits: with no package, or one not installed for this user, nothing is
            // started and launched is false; otherwise it is launchApp's result.
            val launched = packageName != null && AppInstaller.isInstalledForUser(packageName, userId) && run {
                AppInstaller.initProcess(packageName, userId)
                AppInstaller.launchApp(packageName, userId, callback)
            }
            runOnUiThread {
                if (!launched) showToast(getString(R.string.launch_failed, appName))
                finish()
            }
        }
    }
}
