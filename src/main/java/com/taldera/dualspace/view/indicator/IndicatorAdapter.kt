/*
 * Draws evenly spaced page dots in grey, then a white dot at a position that may be fractional.
 */
package com.taldera.dualspace.view.indicator

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/** Draws the page dots: one a page, the current one (between two while scrolling) marked. */
open class IndicatorAdapter {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    open fun draw(canvas: Canvas, width: Int, height: Int, count: Int, position: Float) {
        // Radius is a quarter of the height, dots sit four radii apart, and the row is centred.
        // For example, height 20, width 200 and count 3 give radius 5, gap 20 and the first dot at
        // x 80.
        val radius = height / 4f
        val gap = radius * 4
        val start = (width - gap * (count - 1)) / 2
        paint.color = Color.LTGRAY
        for (i in 0 until count) canvas.drawCircle(start + gap * i, height / 2f, radius, paint)
        paint.color = Color.WHITE
        // A position of 1.5 puts the white dot halfway between dots 1 and 2; with no pages,
        // nothing is marked.
        if (count > 0) canvas.drawCircle(start + gap * position, height / 2f, radius, paint)
    }
}
