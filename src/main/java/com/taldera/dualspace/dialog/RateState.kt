/*
 * Compares the remote latest version with the installed versionCode and with the last version
 * prompted for. A missing or non-numeric value counts as 0, so nothing is offered; markPrompted
 * stores the current latest, silencing prompts until config names a higher one. force_update
 * counts only when it is exactly "true".
 */
package com.taldera.dualspace.dialog

import com.taldera.dualspace.App
import com.taldera.dualspace.utils.PrefsHelper
import com.welen.config.ConfigManager

/** The update on offer, from remote config ("latest_version", "force_update"); each version prompts once. */
object RateState {
    private fun latestVersion() = ConfigManager.getString("latest_version")?.toIntOrNull() ?: 0

    @Suppress("DEPRECATION")
    fun hasUpdate() = latestVersion() > App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionCode

    fun shouldPrompt() = PrefsHelper.getInt("prompted_version", 0) < latestVersion()

    fun markPrompted() = PrefsHelper.putInt("prompted_version", latestVersion())

    fun isForceUpdate() = ConfigManager.getString("force_update") == "true"
}
