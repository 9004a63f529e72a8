/*
 * Shows local apps in a RecyclerView with a checkbox on each row. Creation is delegated to
 * inflateViewHolder and binding to bindViewHolder, which hands each AppInfo and the registered
 * check listener to an AddAppViewHolder. The listener must be set before the first bind, or the
 * lateinit field throws.
 */
package com.taldera.dualspace.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.taldera.dualspace.R
import com.taldera.dualspace.model.AppInfo

class AddAppAdapter(private val context: Context, private val localApps: List<AppInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned through setOnCheckStateChangeListener; while it is unset, bindViewHolder throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onCheckStateChangeListener: OnCheckStateChangeListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on every holder having been created by inflateViewHolder.
        bindViewHolder(holder as AddAppViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    fun bindViewHolder(holder: AddAppViewHolder, position: Int) {
        val localApp = localApps[position]
        holder.bind(localApp, onCheckStateChangeListener, itemCount)
    }

    override fun getItemCount() = localApps.size

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): AddAppViewHolder {
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_add_app, parent, false)
        return AddAppViewHolder(rootView)
    }

    fun setOnCheckStateChangeListener(listener: OnCheckStateChangeListener) {
        onCheckStateChangeListener = listener
    }
}
