/*
 * Binds one whitelist entry: its icon, its name, and a checkbox whose state is read from and
 * written back to a map keyed by package name. Checking the box stores the package name with true
 * and shows the whitelist label. Unchecking removes the key and hides the label.
 */
package com.taldera.dualspace.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.taldera.dualspace.App
import com.taldera.dualspace.R
import com.taldera.dualspace.model.WhiteListItem
import java.io.File
import java.util.HashMap

class WhiteListViewHolder(itemView: View, val whiteList: HashMap<String, Boolean>) : RecyclerView.ViewHolder(itemView) {
    val whiteListTv = itemView.findViewById<TextView>(R.id.tv_white_list)
    private val iconView: ImageView = itemView.findViewById(R.id.icon)
    private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
    private val name: TextView = itemView.findViewById(R.id.name)
    fun bind(item: WhiteListItem) {
        this.item = item
        // TextUtils.isEmpty covers both null and empty, and either one shows the default icon
        // directly; any other path is loaded by Glide, with the default icon as placeholder and on
        // error.
        if (TextUtils.isEmpty(item.iconPath())) {
            iconView.setImageResource(R.mipmap.ic_icon_default)
        } else {
            Glide.with(App.instance)
                    .load(File(item.iconPath()))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_icon_default).error(R.mipmap.ic_icon_default))
                    .into(iconView)
        }
        name.text = item.name()
        // The listener is set before isChecked below, so that on a recycled holder the old
        // listener, bound to the previous item, cannot change that item's entry.
        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    whiteListTv.visibility = View.VISIBLE
                    whiteList.put(item.packageName(), true)
                } else {
                    // INVISIBLE hides the label but keeps its space in the layout.
                    whiteListTv.visibility = View.INVISIBLE
                    whiteList.remove(item.packageName())
                }
            }
        })
        // Whether the key is present decides the state, not the stored Boolean, because unchecking
        // removes the entry rather than setting it to false.
        checkBox.isChecked = whiteList.containsKey(item.packageName())

        // The label is set here explicitly because the listener runs only when the checked state
        // actually changes.
        if (checkBox.isChecked) {
            whiteListTv.visibility = View.VISIBLE
        } else{
            whiteListTv.visibility = View.INVISIBLE
        }
    }
    /**
     * Set on each bind; reading it before the first bind throws.
     */
    lateinit var item : WhiteListItem
}
