/*
 * Lets the user drag its first child up and down by changing the child's translation, without
 * relayout.
 */
package com.taldera.dualspace.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Its content can be dragged up, until its top is minOffset below this layout's top, and back
 * down to where it was laid out.
 */
class ScrollLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var minOffset = 0
    private var lastY = 0f

    fun setMinOffset(offset: Int) {
        minOffset = offset
    }

    /**
     * Only the first child moves; with no child, every touch is refused.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val content = getChildAt(0) ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
                // Takes the gesture only when the down lands on the content where it is drawn now,
                // translation included, so that later moves reach this view.
                return ev.y >= content.top + content.translationY && ev.y < content.bottom + content.translationY
            }
            MotionEvent.ACTION_MOVE -> {
                // The upper limit is minOffset minus top. With top 600 and minOffset 100 it is
                // -500, so the content can rise 500 px. The lower limit of 0 stops it at its
                // laid-out place.
                val top = (minOffset - content.top).toFloat()
                content.translationY = Math.max(top, Math.min(0f, content.translationY + ev.y - lastY))
                lastY = ev.y
            }
        }
        return true
    }
}
