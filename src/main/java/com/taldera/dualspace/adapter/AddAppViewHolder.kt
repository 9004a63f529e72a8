/*
 * Shows one app row with its name, icon and checkbox, and lets a click anywhere on the row toggle
 * the selection. A click flips the checkbox, copies the new state into the AppInfo and into the
 * row's selected state, and then notifies the listener.
 */
package com.taldera.dualspace.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.taldera.dualspace.R
import com.taldera.dualspace.model.AppInfo

class AddAppViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    private val titleText: TextView = rootView.findViewById(R.id.tv_app_name)
    private val iconView: ImageView = rootView.findViewById(R.id.img_app_icon)
    val checkbox: CheckBox = rootView.findViewById(R.id.ck_select_app)
    fun bind(appInfo: AppInfo, checkListener: OnCheckStateChangeListener, position: Int) {
        titleText.setText(appInfo.name())
        // The checkbox and the row's selected state both follow appInfo.isChecked, so a recycled
        // row shows the state of the item now bound to it.
        checkbox.setChecked(appInfo.isChecked)
        itemView.setSelected(appInfo.isChecked)
        iconView.setImageDrawable(appInfo.icon())

        // Each bind replaces the previous click listener, so the closure always refers to the item
        // that is currently bound.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkbox.toggle()
                // The state is written back to the AppInfo so the check survives recycling and
                // rebinding.
                appInfo.isChecked = checkbox.isChecked
                itemView.isSelected = appInfo.isChecked
                checkListener.onCheckStateChanged(checkbox.isChecked, position)
            }
        })
    }
}
