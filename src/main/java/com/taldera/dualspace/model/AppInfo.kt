/*
 * Wraps an installed app's ApplicationInfo with a checked flag for selection; name and icon are
 * loaded from the package manager on every call, not cached.
 */
package com.taldera.dualspace.model

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import com.taldera.dualspace.App

/** An app installed on the device, as the add dialog lists it. */
class AppInfo(val info: ApplicationInfo) {
    var isChecked = false
    val packageName: String get() = info.packageName
    val apkPath: String get() = info.sourceDir

    fun name() = info.loadLabel(App.instance.packageManager).toString()

    fun icon(): Drawable = info.loadIcon(App.instance.packageManager)
}
