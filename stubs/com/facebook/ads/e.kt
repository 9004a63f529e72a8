// Stand-in for the second ad network's interstitial (its obfuscated names kept): b() shows it.
package com.facebook.ads

class e {
    var isShown = false
        private set

    fun b() {
        isShown = true
    }
}
