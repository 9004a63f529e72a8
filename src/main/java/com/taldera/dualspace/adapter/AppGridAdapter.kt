/*
 * Backs one page of the draggable app grid with a fixed slice of AppItems. Drag moves and swaps
 * are passed to BusinessManager together with the slice and this page's index, and the grid is
 * redrawn afterwards. getView reuses convertView together with the AppGridHolder stored on it and
 * binds each item to that holder.
 */
package com.taldera.dualspace.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taldera.dualspace.App
import com.taldera.dualspace.R
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.model.AppItem
import com.taldera.dualspace.view.gridview.BaseGridAdapter
import com.taldera.dualspace.view.gridview.MoveResult

class AppGridAdapter(private var appInfos: List<AppItem>, private val pageSize: Int, private val pageIndex: Int) : BaseGridAdapter<AppItem>() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(App.instance)
        // The slice is registered with the base adapter once, when the adapter is built.
        loadItems()
    }

    override fun getPageSize(): Int {
        return pageSize
    }

    override fun moveItem(from: Int, to: Int) {
        BusinessManager.moveAppItem(from, to, appInfos, pageIndex)
        notifyDataSetChanged()
    }

    override fun swapItems(from: Int, to: Int): MoveResult {
        val result = BusinessManager.swapAppItems(from, to, appInfos, pageIndex)
        notifyDataSetChanged()
        return result
    }

    /**
     * A drag can start only on an item whose isMovable is true, while every item may be the target
     * of a swap.
     */
    override fun isItemDraggable(position: Int): Boolean {
        return getItemAt(position).isMovable
    }

    override fun isItemSwappable(position: Int): Boolean {
        return true
    }

    private fun loadItems() {
        setItems(appInfos)
    }

    /**
     * Counts from this page's own slice, so a page never shows more items than it was given.
     */
    override fun getCount(): Int {
        return appInfos.size
    }

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
        val rootView: View
        val holder: AppGridHolder
        // A new row view is inflated only when no recycled view is offered, and its holder is kept
        // in the view's tag for later reuse.
        if (convertView == null) {
            rootView = inflater.inflate(R.layout.layout_app_item, parent, false)
            holder = AppGridHolder(rootView)
            rootView.tag = holder
        } else {
            rootView = convertView
            // A reused row is assumed to carry the AppGridHolder that was set when it was
            // inflated.
            holder = rootView.tag as AppGridHolder
        }
        holder.bind(getItemAt(pos))
        return rootView
    }

    fun getItemAt(pos: Int) : AppItem {
        return appInfos[pos]
    }

    override fun getItem(pos: Int): Any {
        return getItemAt(pos)
    }
}
