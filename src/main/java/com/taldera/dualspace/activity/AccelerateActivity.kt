/*
 * Runs once on create and finishes at once, so it shows no screen of its own beyond the toast.
 */
package com.taldera.dualspace.activity

import android.app.Activity
import android.os.Bundle
import com.taldera.dualspace.R
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.ext.showToast
import com.welen.virtual.client.ipc.VActivityManager

/** Stops the running clones whose package is not on the white list, says how many, and finishes. */
class AccelerateActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val whiteList = BusinessManager.whiteListMap()
        val manager = VActivityManager.get()
        // The pair's first value is the package, matched against the white list's keys; the map's
        // values play no part.
        val stopped = manager.runningApps().filter { !whiteList.containsKey(it.first) }
        stopped.forEach { manager.killAppByPkg(it.first, it.second) }
        showToast(getString(R.string.clear_done, stopped.size))
        finish()
    }
}
