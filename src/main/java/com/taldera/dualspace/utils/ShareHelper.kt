/*
 * Shares plain text through the system chooser, titled with the given title.
 */
package com.taldera.dualspace.utils

import android.app.Activity
import android.content.Intent

object ShareHelper {
    fun share(activity: Activity, title: String, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, title))
    }
}
