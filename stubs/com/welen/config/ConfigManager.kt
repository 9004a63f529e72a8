// Stand-in for the remote config service: no server; it serves the values that a caller set,
// and none by default.
package com.welen.config

object ConfigManager {
    private val values = HashMap<String, String>()

    fun refresh() {}

    fun setValue(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun getString(key: String): String? = values[key]
}
