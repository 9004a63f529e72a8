// Stand-in for the ad service's interstitial: show() only records that it was shown.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var isShown = false
        private set

    fun show() {
        isShown = true
    }
}
