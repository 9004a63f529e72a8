// Small replacement for the crash reporting service: it writes what it is given to the log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }

    /**
     * Only logged; Crashlytics itself records a non-fatal report.
     */
    fun logException(e: Throwable) {
        Log.e("Crashlytics", "caught", e)
    }
}
