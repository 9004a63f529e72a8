/*
 * Runs a three-step overlay that moves a hint text to the vertical position of each target view in
 * turn. The full-screen popup is created once; showGuide sets the targets and handlers and shows
 * it, and step tracks the current target. The dismiss listener runs onClose however the guide
 * ends, by next on the last step or Back on the first.
 */
package com.taldera.dualspace.dialog

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.taldera.dualspace.R

/**
 * Points at the grid, the action bar and the clear button in turn. It takes no key focus, so Back
 * reaches the activity, which hands it to handleBack.
 */
class ActionGuideDialog(private val activity: Activity) {
    val content: View = LayoutInflater.from(activity).inflate(R.layout.layout_action_guide, null)
    private val popup = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    private val text: TextView = content.findViewById(R.id.tv_guide_text)
    private var targets: List<View> = emptyList()
    private var step = 0
    val isShowing get() = popup.isShowing

    fun showGuide(grid: View, actionBar: View, clear: View, onClose: () -> Unit) {
        targets = listOf(grid, actionBar, clear)
        popup.setOnDismissListener { onClose() }
        content.findViewById<View>(R.id.btn_next).setOnClickListener {
            if (step == targets.size - 1) popup.dismiss() else showStep(step + 1)
        }
        // Shown before the first step is placed, anchored at the window's top-left.
        popup.showAtLocation(grid, Gravity.NO_GRAVITY, 0, 0)
        showStep(0)
    }

    private fun showStep(step: Int) {
        this.step = step
        val location = IntArray(2)
        targets[step].getLocationInWindow(location)
        // Each step reads its text from action_guide by the same index, so that array needs one
        // entry per target.
        text.text = activity.resources.getStringArray(R.array.action_guide)[step]
        text.y = location[1].toFloat()
    }

    /** One step back; on the first step the guide closes and Back is left to the activity. */
    fun handleBack(): Boolean {
        if (step == 0) {
            popup.dismiss()
            return false
        }
        showStep(step - 1)
        return true
    }
}
