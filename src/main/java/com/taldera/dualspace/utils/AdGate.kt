/*
 * Loads an interstitial and then runs the block once, whether loading succeeds or fails.
 */
package com.taldera.dualspace.utils

import com.google.android.gms.ads.InterstitialAd
import com.taldera.dualspace.App
import com.welen.ads.AdCallback
import com.welen.ads.AdManager

/** Shows an interstitial first, when one loads; the block runs either way. */
object AdGate {
    fun runAfterAd(block: () -> Unit) {
        AdManager.loadInterstitial(App.instance, object : AdCallback {
            override fun onLoaded(ads: Any) {
                (ads as? InterstitialAd)?.show()
                // The block runs straight after show is called, not after the ad is closed; a
                // result that is not an InterstitialAd is not shown.
                block()
            }

            override fun onError(code: Int, errorMsg: String) = block()
        })
    }
}
