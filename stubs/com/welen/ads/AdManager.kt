// Stand-in for the ad service (no ads are fetched): a banner is a plain box with the word Ad, an
// interstitial is the InterstitialAd stand-in; resumes and shown interstitials are counted.
package com.welen.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd

object AdManager {
    var resumes = 0
        private set
    var interstitialsShown = 0
        private set

    fun loadBanner(context: Context, callback: AdCallback) {
        callback.onLoaded(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.LTGRAY)
            setTextColor(Color.BLACK)
        })
    }

    fun loadInterstitial(context: Context, callback: AdCallback) {
        callback.onLoaded(InterstitialAd(context))
    }

    fun onResume(context: Context) {
        resumes++
    }

    fun onInterstitialShown() {
        interstitialsShown++
    }
}
