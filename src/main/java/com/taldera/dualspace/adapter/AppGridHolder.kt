/*
 * Holds the name, icon, red-dot and loading views of one grid cell and links the cell to its
 * current AppItem. bind stores the item and calls attachHolder on it, so the item can update these
 * views itself.
 */
package com.taldera.dualspace.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.taldera.dualspace.R
import com.taldera.dualspace.model.AppItem
import com.taldera.dualspace.view.CustomImageView

class AppGridHolder(val rootView: View) {

    val nameText: TextView = rootView.findViewById(R.id.tv_app_name)
    val iconView: CustomImageView = rootView.findViewById(R.id.img_app_icon)
    val redDot: ImageView = rootView.findViewById(R.id.img_red)
    val loading: View = rootView.findViewById(R.id.loading)
    /**
     * Set by bind; reading it before the first bind throws.
     */
    lateinit var data: AppItem

    fun bind(data: AppItem) {
        this.data = data
        data.attachHolder(this)
    }
}
