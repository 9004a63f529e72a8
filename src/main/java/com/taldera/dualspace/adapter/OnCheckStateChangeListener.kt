/*
 * Callback through which a selectable row reports its new checked state and a position.
 */
package com.taldera.dualspace.adapter

interface OnCheckStateChangeListener {
    fun onCheckStateChanged(isChecked: Boolean, position: Int)
}
