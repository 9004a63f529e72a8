/*
 * Wraps one edit-bar action's views: selection is set on all three together, and reset records the
 * root's hit rectangle in its parent's coordinates.
 */
package com.taldera.dualspace.business

import android.graphics.Rect
import android.view.View

/** One action of the edit bar. */
class ItemHolder(private val root: View, private val icon: View, private val name: View) {
    /** The action's bounds in the bar, read again by reset() once the bar has settled. */
    val rect = Rect()

    fun setSelected(selected: Boolean) {
        root.isSelected = selected
        icon.isSelected = selected
        name.isSelected = selected
    }

    fun reset() {
        root.getHitRect(rect)
    }
}
