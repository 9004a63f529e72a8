/*
 * Opens this app's store listing, trying the market scheme first and falling back to the web URL
 * when no installed app resolves it.
 */
package com.taldera.dualspace.market

import android.content.Context
import android.content.Intent
import android.net.Uri

object StoreHelper {
    /** This app's page in a store app, or on the web when no store app takes it. */
    fun openStore(context: Context) {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        if (intent.resolveActivity(context.packageManager) == null) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
        }
        context.startActivity(intent)
    }
}
