/*
 * Reads and writes the private "settings" preferences, fetched afresh on each access; writes use
 * apply, so they are saved in the background, and a missing string set reads as empty.
 */
package com.taldera.dualspace.utils

import android.content.Context
import com.taldera.dualspace.App

object PrefsHelper {
    private val prefs get() = App.instance.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, default: Int) = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getStringSet(key: String): Set<String> = prefs.getStringSet(key, null) ?: emptySet()

    fun putStringSet(key: String, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()
}
