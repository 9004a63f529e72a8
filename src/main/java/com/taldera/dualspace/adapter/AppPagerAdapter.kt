/*
 * Splits the loaded app list across ViewPager pages of four columns by three rows. Each page gets
 * a DragGridView with its own AppGridAdapter over a copied slice of the list. Clicks and long
 * clicks on a grid are passed to BusinessManager's event handler along with the page index and
 * item position. Each page's grid and adapter are kept in sparse arrays keyed by page index.
 */
package com.taldera.dualspace.adapter

import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.taldera.dualspace.App
import com.taldera.dualspace.R
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.model.AppItem
import com.taldera.dualspace.view.gridview.BaseGridAdapter
import com.taldera.dualspace.view.gridview.DragGridView

class AppPagerAdapter : PagerAdapter() {

    companion object {
        private const val COLUMN_COUNT = 4
        private const val ROW_COUNT = 3
        /**
         * Twelve apps per page; the value sets both the page count and the bounds of each page's
         * slice.
         */
        const val APPS_PER_PAGE = COLUMN_COUNT * ROW_COUNT
    }
    private val gridViews = SparseArray<DragGridView>()
    /**
     * Loaded once, when the adapter is built.
     */
    private val apps: List<AppItem> = BusinessManager.loadApps()
    private val adaptersByPage = SparseArray<BaseGridAdapter<*>>()

    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(App.instance)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        // Rounds up: 25 apps give 25 / 12 = 2 full pages with a remainder of 1, so 3 pages; 0 apps
        // give 0 pages.
        val page = apps.size / APPS_PER_PAGE
        val remainder = apps.size % APPS_PER_PAGE
        var pageCount = page
        if (remainder > 0) {
            pageCount++
        }
        return pageCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val newGridView = inflater.inflate(R.layout.item_grid, container, false) as DragGridView
        gridViews.put(position, newGridView)
        val startPos = position * APPS_PER_PAGE
        // Clamps the last page: with 25 apps, page 2 covers indices 24 up to 25, which is one app.
        val endPos = Math.min(startPos + APPS_PER_PAGE, apps.size)
        // Copied into a new ArrayList, so the page adapter works on its own list rather than on a
        // subList view backed by apps.
        val gridApps: List<AppItem> = ArrayList(apps.subList(startPos, endPos))
        val adapter = AppGridAdapter(gridApps, COLUMN_COUNT, position)
        newGridView.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View, itemPosition: Int, id: Long) {
                BusinessManager.eventHandler().onItemClick(position, parent, view, itemPosition)
            }
        })
        newGridView.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener{
            override fun onItemLongClick(parent: AdapterView<*>, view: View, itemPosition: Int, id: Long): Boolean {
                BusinessManager.eventHandler().onItemLongClick(position, parent, view, itemPosition)
                // Returning true consumes the long click, so no normal click follows it.
                return true
            }
        })
        newGridView.adapter = adapter
        // Tags the grid with its page index.
        newGridView.tag = position

        adaptersByPage.put(position, adapter)
        container.addView(newGridView)
        return newGridView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes only the view; the grid and adapter stay in the sparse arrays under that page
        // index until a later instantiateItem overwrites them.
        container.removeView(obj as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE for every page makes the pager destroy and re-create all pages
        // on notifyDataSetChanged.
        return POSITION_NONE
    }

}
