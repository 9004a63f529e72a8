// Stand-in for the maker's SDK start-up (no service behind it): it only keeps that it was started.
package com.welen.sdk

import android.content.Context

object SdkManager {
    var isInitialized = false
        private set

    fun init(context: Context, enabled: Boolean) {
        isInitialized = enabled
    }
}
