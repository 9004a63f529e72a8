/*
 * Maps the bar slot under the drop, DragManager's currentPosition, to an action on the dropped
 * item; any other position does nothing.
 */
package com.taldera.dualspace.business

import com.taldera.dualspace.model.AppItem
import com.taldera.dualspace.view.gridview.BaseGridAdapter

/** Carries out the bar's action that a clone was dropped on: 0 shortcut, 1 rename, 2 uninstall. */
object DragActionHandler {
    fun handle(item: AppItem) {
        val manager = DragManager.instance
        val grid = manager.getCurrentGridView()
        when (manager.currentPosition) {
            0 -> BusinessManager.eventHandler().onCreateShortcut(item)
            // The grid's tag holds its page number, passed on for the rename.
            1 -> BusinessManager.eventHandler().onRename(item, grid.tag as Int)
            2 -> BusinessManager.removeApp(item, (grid.adapter as BaseGridAdapter<AppItem>).items)
        }
    }
}
