/*
 * Shows page dots for a ViewPager and leaves the drawing to an IndicatorAdapter. The owner must
 * forward the pager's scroll callbacks to this view. With smooth scrolling, the mark follows every
 * scroll offset; without it, the mark jumps on selection. Either way, it snaps to currentItem when
 * scrolling goes idle.
 */
package com.taldera.dualspace.view.indicator

import android.content.Context
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/** The home screen's page dots, kept in step with a ViewPager by its page callbacks. */
class PageIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var viewPager: ViewPager? = null
    private var adapter = IndicatorAdapter()
    private var smoothScroll = false
    private var position = 0f
    /**
     * Read on every draw, so a pager with no adapter shows no dots.
     */
    private val count get() = viewPager?.adapter?.count ?: 0

    fun setSmoothScroll(smooth: Boolean) = apply { smoothScroll = smooth }

    /**
     * The type needs a public no-argument constructor for newInstance, which throws otherwise.
     */
    fun setIndicatorType(type: Class<out IndicatorAdapter>) = apply { adapter = type.newInstance() }

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        notifyDataChanged()
    }

    fun notifyDataChanged() {
        position = (viewPager?.currentItem ?: 0).toFloat()
        invalidate()
    }

    fun onPageScrollStateChanged(state: Int) {
        // Idle resyncs from currentItem, which corrects any offset left by the last scroll
        // callback.
        if (state == ViewPager.SCROLL_STATE_IDLE) notifyDataChanged()
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (smoothScroll) {
            // For example, page 1 scrolled 30 percent of the way toward page 2 gives 1.3.
            this.position = position + positionOffset
            invalidate()
        }
    }

    fun onPageSelected(position: Int) {
        if (!smoothScroll) {
            this.position = position.toFloat()
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        adapter.draw(canvas, width, height, count, position)
    }
}
