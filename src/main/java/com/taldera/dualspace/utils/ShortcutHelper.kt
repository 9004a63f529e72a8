/*
 * Creates and removes home-screen shortcuts that reopen a cloned app. buildLaunchIntent turns an
 * item's package, user id, name and id into extras on an intent for HomeActivity. createShortcut
 * wraps that intent in a pinned shortcut on API 26 and later. addShortcut sends the older launcher
 * install broadcast with an intent the caller builds. removeShortcut picks its path by API level
 * and finds its target by label, not by id.
 */
package com.taldera.dualspace.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.os.Build
import com.taldera.dualspace.App
import com.taldera.dualspace.activity.HomeActivity
import com.taldera.dualspace.model.AppItem

object ShortcutHelper {
    private const val INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT"
    private const val UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT"

    /** Opens HomeActivity, which hands the clone to LaunchActivity (handleShortcutIntent). */
    fun buildLaunchIntent(item: AppItem): Intent = Intent(App.instance, HomeActivity::class.java)
        .setAction(Intent.ACTION_MAIN)
        .putExtra("from_shortcut", true)
        .putExtra("app_user_id", item.userId)
        .putExtra("app_name", item.name)
        .putExtra("app_raw_name", item.name)
        .putExtra("app_package_name", item.packageName)
        .putExtra("app_id", item.id)

    /**
     * Call this only on API 26 or later, where ShortcutInfo and requestPinShortcut exist; the
     * annotation only silences lint and adds no runtime check.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createShortcut(context: Context, item: AppItem) {
        // The shortcut id is the item's id as text, while the label and icon come from the item's
        // name and the image file at iconPath.
        val info = ShortcutInfo.Builder(context, item.id.toString())
            .setShortLabel(item.name!!)
            .setIcon(Icon.createWithBitmap(BitmapFactory.decodeFile(item.iconPath)))
            .setIntent(buildLaunchIntent(item))
            .build()
        // Passing null as the callback means the caller is never told whether the user accepted
        // the pin request.
        context.getSystemService(ShortcutManager::class.java).requestPinShortcut(info, null)
    }

    fun addShortcut(intent: Intent, name: String, icon: Bitmap) {
        App.instance.sendBroadcast(Intent(INSTALL).putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
            .putExtra(Intent.EXTRA_SHORTCUT_NAME, name).putExtra(Intent.EXTRA_SHORTCUT_ICON, icon))
    }

    fun removeShortcut(name: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = App.instance.getSystemService(ShortcutManager::class.java)
            // Shortcuts are matched by their short label, so every pinned shortcut whose label
            // equals name is disabled. For example, two clones both named "Mail" both lose their
            // shortcuts.
            manager.disableShortcuts(manager.pinnedShortcuts.filter { it.shortLabel.toString() == name }.map { it.id })
        } else {
            // Below API 26 the broadcast carries only the name, and the launcher decides which
            // shortcut, if any, matches it.
            App.instance.sendBroadcast(Intent(UNINSTALL).putExtra(Intent.EXTRA_SHORTCUT_NAME, name))
        }
    }
}
