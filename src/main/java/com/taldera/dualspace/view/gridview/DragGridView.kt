/*
 * Acts as a plain GridView until startDrag marks a cell. From then on it handles moves and the
 * lift itself. Each move shifts the dragged cell by its distance from the last anchor point. It
 * then asks DragManager whether the finger is over an edit-bar action, and otherwise reorders the
 * adapter once the finger reaches another cell. action keeps the last hovered action, so entering,
 * staying on and leaving the bar each call a different DragManager method. drop hands the item to
 * DragManager and ends the drag.
 */
package com.taldera.dualspace.view.gridview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import com.taldera.dualspace.business.DragManager
import com.taldera.dualspace.model.AppItem

/**
 * A page of the home grid whose cells can be dragged: over another cell they change places, over
 * the edit bar the action under the finger is chosen, and a drop there carries it out.
 */
class DragGridView(context: Context, attrs: AttributeSet?) : GridView(context, attrs) {
    var isExpanded = false
    private var dragPosition = -1
    private var dragView: View? = null
    private var downX = 0f
    private var downY = 0f
    private var action = -1

    /**
     * Throws if the grid's adapter is not a BaseGridAdapter.
     */
    private val gridAdapter get() = adapter as BaseGridAdapter<*>

    /**
     * Cells the adapter marks as not draggable are ignored. Stopping the parent from intercepting
     * keeps a scrolling parent from taking the drag's moves.
     */
    fun startDrag(position: Int, view: View) {
        if (!gridAdapter.isItemDraggable(position)) return
        isExpanded = true
        dragPosition = position
        dragView = view
        parent.requestDisallowInterceptTouchEvent(true)
    }

    fun getChildView(): View? = dragView

    /**
     * Keys are adapter positions, not child indexes, so callers can look up rects by item
     * position.
     */
    fun getChildVisibleRect(): SparseArray<Rect> {
        val rects = SparseArray<Rect>()
        for (i in 0 until childCount) {
            val rect = Rect()
            getChildAt(i).getHitRect(rect)
            rects.put(firstVisiblePosition + i, rect)
        }
        return rects
    }

    /** Ends the drag: the dragged cell goes back to its place. */
    fun collapse() {
        dragView?.apply {
            translationX = 0f
            translationY = 0f
            alpha = 1f
        }
        dragView = null
        dragPosition = -1
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With no drag under way, the down point is still recorded. startDrag arrives later from a
        // long press, and dragTo measures from this point.
        if (dragPosition < 0) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                downX = ev.x
                downY = ev.y
            }
            return super.onTouchEvent(ev)
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> dragTo(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> drop()
        }
        return true
    }

    private fun dragTo(ev: MotionEvent) {
        val manager = DragManager.instance
        // Translation is measured from downX and downY, which are reset after every reorder,
        // because the dragged view is then a different child already sitting at the new slot.
        dragView?.translationX = ev.x - downX
        dragView?.translationY = ev.y - downY
        // Uses screen coordinates, so a target outside this view can be tested.
        val over = manager.actionAt(ev.rawX, ev.rawY)
        if (over >= 0) {
            // The first move onto the bar selects the action; each later move while still over the
            // bar reports the hovered action again.
            if (action < 0) manager.selectItem(over) else manager.onPageSelected(over)
        } else if (action >= 0) {
            // Leaving the bar after hovering it calls slideIn, and the grid is not reordered on
            // that move.
            manager.slideIn()
        } else {
            val target = pointToPosition(ev.x.toInt(), ev.y.toInt())
            // A swappable target trades places, and the dragged item's new index comes from the
            // MoveResult; any other target gets moveItem, and the item lands at the target index.
            // collapse then resets the old view and clears dragPosition, which is set straight
            // back. The new dragView is found by subtracting firstVisiblePosition, for example
            // dragging 0 onto 1 leaves dragPosition 1 and the child at index 1.
            if (target != INVALID_POSITION && target != dragPosition) {
                val to = if (gridAdapter.isItemSwappable(target)) gridAdapter.swapItems(dragPosition, target).to
                else target.also { gridAdapter.moveItem(dragPosition, it) }
                collapse()
                dragPosition = to
                dragView = getChildAt(to - firstVisiblePosition)
                downX = ev.x
                downY = ev.y
            }
        }
        // Kept so the next move can tell entering, staying on and leaving the bar apart.
        action = over
    }

    private fun drop() {
        val manager = DragManager.instance
        // Assumes the adapter holds AppItem entries; any other type throws here.
        val item = gridAdapter.getItem(dragPosition) as AppItem
        // Dropping over an action hands the item to that action; otherwise the pager is restored.
        if (action >= 0) manager.dragOut(item) else manager.restoreViewPager()
        action = -1
        // Clearing dragPosition sends later touches back down the plain grid path.
        dragPosition = -1
        manager.collapse()
    }
}
