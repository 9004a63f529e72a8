/*
 * Switches an activity window between its normal and edit looks: a background colour from
 * resources, and, as a separate step, a translucent or opaque status bar.
 */
package com.taldera.dualspace.utils

import android.view.Window
import android.view.WindowManager
import com.taldera.dualspace.R

object WindowStyleHelper {
    fun setTranslucent(translucent: Boolean, window: Window) {
        // Clearing the flag gives back an opaque status bar.
        if (translucent) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    fun setNormalStyle(window: Window) = window.setBackgroundDrawableResource(R.color.background_normal)

    fun setEditStyle(window: Window) = window.setBackgroundDrawableResource(R.color.background_edit)
}
