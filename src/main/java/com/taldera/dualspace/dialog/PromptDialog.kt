/*
 * Shared dialog over the dialog_prompt layout: setters fill title and message and wire the two
 * buttons, and setAppItem reveals the icon and app-name views. Subclasses build on it, as
 * RenameDialog overrides setAppItem. This class sets no button actions of its own, so callers
 * supply them.
 */
package com.taldera.dualspace.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.taldera.dualspace.R
import com.taldera.dualspace.model.AppItem

/** A title, a message, an app's icon and name when one is given, and confirm and cancel buttons. */
open class PromptDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_prompt)
    }

    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.tv_title).text = text
    }

    fun setMessageText(text: String) {
        findViewById<TextView>(R.id.tv_message).text = text
    }

    open fun setAppItem(item: AppItem) {
        val icon = findViewById<ImageView>(R.id.iv_icon)
        // showIcon falls back to the default icon when the item has no readable icon file.
        item.showIcon(icon)
        icon.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_app_name).apply {
            text = item.name
            visibility = View.VISIBLE
        }
    }

    fun setConfirmListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.btn_confirm).setOnClickListener(listener)
    }

    fun setCancelListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.btn_cancel).setOnClickListener(listener)
    }

    /** No way to cancel: no cancel button, and Back or a touch outside does nothing. */
    fun setForced() {
        findViewById<View>(R.id.btn_cancel).visibility = View.GONE
        setCancelable(false)
    }
}
