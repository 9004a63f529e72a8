/*
 * Holds one page's item list and declares the hooks that DragGridView calls during a drag:
 * permission checks first, then moveItem or swapItems to reorder.
 */
package com.taldera.dualspace.view.gridview

import android.widget.BaseAdapter

/** A page of a DragGridView: the items it shows and how they may be dragged. */
abstract class BaseGridAdapter<T> : BaseAdapter() {
    /**
     * setItems only swaps the reference; the grid redraws only after notifyDataSetChanged.
     */
    private var list: List<T> = emptyList()
    val items: List<T> get() = list

    fun setItems(items: List<T>) {
        list = items
    }

    abstract fun getPageSize(): Int

    abstract fun moveItem(from: Int, to: Int)

    abstract fun swapItems(from: Int, to: Int): MoveResult

    abstract fun isItemDraggable(position: Int): Boolean

    abstract fun isItemSwappable(position: Int): Boolean

    /**
     * Row ids are positions, so an item's id changes when it moves.
     */
    override fun getItemId(position: Int) = position.toLong()
}
