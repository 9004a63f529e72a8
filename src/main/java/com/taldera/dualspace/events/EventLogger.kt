/*
 * Writes events to logcat at info level under the EventLogger tag; each helper builds a message of
 * the event name followed by the package and, where given, user id or name.
 */
package com.taldera.dualspace.events

import android.util.Log
import com.taldera.dualspace.model.AppInfo
import com.taldera.dualspace.model.AppItem

object EventLogger {
    fun logEvent(name: String) {
        Log.i("EventLogger", name)
    }

    fun logCloneCreated(app: AppInfo) = logEvent("clone_created ${app.packageName}")

    fun logCloneInstalled(item: AppItem) = logEvent("clone_installed ${item.packageName}")

    fun logLaunch(item: AppItem) = logEvent("launch ${item.packageName} ${item.userId}")

    fun logShortcutLaunch(name: String?, packageName: String?) = logEvent("shortcut_launch $packageName $name")
}
