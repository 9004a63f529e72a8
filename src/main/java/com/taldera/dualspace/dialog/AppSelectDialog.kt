/*
 * Builds a checkable list of launchable apps once, in the constructor, and enables confirm only
 * while at least one is checked. Confirm passes the checked AppInfo objects to the select listener
 * and leaves dismissing to it; setLoading shows or hides a progress view.
 */
package com.taldera.dualspace.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import com.taldera.dualspace.R
import com.taldera.dualspace.adapter.AddAppAdapter
import com.taldera.dualspace.adapter.OnCheckStateChangeListener
import com.taldera.dualspace.model.AppInfo

/** Lists the device's launchable apps; confirm hands on the checked ones. */
class AppSelectDialog(context: Context) : Dialog(context) {

    interface SelectListener {
        fun onSelected(models: List<AppInfo>)
    }

    private var selectListener: SelectListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_app_select)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // The launcher query yields activities, so an app with several launcher entries appears
        // more than once until distinctBy keeps the first; this app itself is left out.
        val apps = context.packageManager.queryIntentActivities(launcher, 0)
                .map { it.activityInfo.applicationInfo }
                .filter { it.packageName != context.packageName }
                .distinctBy { it.packageName }
                .map { AppInfo(it) }
        val confirm = findViewById<View>(R.id.btn_confirm)
        confirm.isEnabled = false
        val adapter = AddAppAdapter(context, apps)
        adapter.setOnCheckStateChangeListener(object : OnCheckStateChangeListener {
            override fun onCheckStateChanged(isChecked: Boolean, position: Int) {
                // Recomputed over the whole list rather than from the one change, so unchecking
                // the last app disables confirm again.
                confirm.isEnabled = apps.any { it.isChecked }
            }
        })
        val list = findViewById<RecyclerView>(R.id.rv_apps)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Nothing happens when no listener has been set.
        confirm.setOnClickListener { selectListener?.onSelected(apps.filter { it.isChecked }) }
    }

    fun setSelectListener(listener: SelectListener) {
        selectListener = listener
    }

    fun setLoading(loading: Boolean) {
        findViewById<View>(R.id.pb_loading).visibility = if (loading) View.VISIBLE else View.GONE
    }
}
