/*
 * Callbacks marking the start and end of grid edit mode.
 */
package com.taldera.dualspace.listener

/** Told when the home grid enters and leaves edit mode. */
interface DragStatusListener {
    fun onEnterEdit()
    fun onExitEdit()
}
