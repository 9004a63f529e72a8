/*
 * Shows whitelist entries in a RecyclerView, loaded once from WhiteListRepository when the adapter
 * is built. Each holder gets the map returned by BusinessManager.whiteListMap at the moment the
 * holder is created, and its checkbox changes are written into that map.
 */
package com.taldera.dualspace.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.taldera.dualspace.R
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.db.WhiteListRepository
import com.taldera.dualspace.model.WhiteListItem

class WhiteListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Fixed after construction, so later changes in the repository are not shown.
     */
    private val whiteListItems: List<WhiteListItem>
    private val inflater: LayoutInflater
    init {
        whiteListItems = WhiteListRepository.loadWhiteList()
        inflater = LayoutInflater.from(context)
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(vh as WhiteListViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    fun bindViewHolder(vh: WhiteListViewHolder, position: Int) {
        vh.bind(whiteListItems[position])
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): WhiteListViewHolder {
        val rootView = inflater.inflate(R.layout.item_white_list, parent, false)
        // The map is fetched once for each created holder, not on each bind.
        val whiteList = BusinessManager.whiteListMap()
        return WhiteListViewHolder(rootView, whiteList)
    }

    override fun getItemCount(): Int {
        return whiteListItems.size
    }
}
