// Stand-in for the ad service's load callback.
package com.welen.ads

interface AdCallback {
    fun onLoaded(ads: Any)
    fun onError(code: Int, errorMsg: String)
}
