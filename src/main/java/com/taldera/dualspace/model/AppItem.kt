/*
 * A grid item bound to at most one view holder at a time; attachHolder records the holder, fills
 * its name, icon and red dot, and hides loading. Items made by BusinessManager start with id 0
 * until AppDatabase.insert assigns one.
 */
package com.taldera.dualspace.model

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import com.taldera.dualspace.R
import com.taldera.dualspace.adapter.AppGridHolder

/** A clone on the home grid; needInstall marks a recommended app that is not cloned yet. */
class AppItem(var id: Int, val packageName: String, var userId: Int, var name: String?, val iconPath: String?,
              var needInstall: Boolean, val apkPath: String) {
    /** Every cell of the grid holds an app, and any of them can be dragged. */
    val isApp = true
    val isMovable = true
    var holder: AppGridHolder? = null
        private set

    fun attachHolder(holder: AppGridHolder) {
        this.holder = holder
        holder.nameText.text = name
        showIcon(holder.iconView)
        // The red dot marks a placeholder still to be installed.
        holder.redDot.visibility = if (needInstall) View.VISIBLE else View.GONE
        holder.loading.visibility = View.GONE
    }

    fun showIcon(view: ImageView) {
        // The file is decoded on every call; a null path or undecodable file falls back to the
        // default icon.
        val bitmap = iconPath?.let { BitmapFactory.decodeFile(it) }
        if (bitmap == null) view.setImageResource(R.mipmap.ic_icon_default) else view.setImageBitmap(bitmap)
    }
}
