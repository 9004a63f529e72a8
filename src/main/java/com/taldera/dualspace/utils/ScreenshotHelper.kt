/*
 * Draws a view into a new bitmap; sizes are clamped to at least 1 since createBitmap rejects zero
 * dimensions.
 */
package com.taldera.dualspace.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ScreenshotHelper {
    fun capture(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(Math.max(view.width, 1), Math.max(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
