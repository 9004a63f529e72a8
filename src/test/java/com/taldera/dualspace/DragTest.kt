/*
 * Drives the drag-to-edit flow on the home grid with real touch events sent to the window. setUp
 * leaves three cells on the first page: Mail, Maps and a second Mail clone. longPress holds a
 * finger down long enough for a drag to start. dropOn then moves it onto an edit-bar action,
 * checks that the action is selected, and lifts. The tests check the grid, the stored order and
 * names, pinned shortcuts and the engine's install state.
 */
package com.taldera.dualspace

import android.app.Dialog
import android.content.pm.ShortcutManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.taldera.dualspace.activity.HomeActivity
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.business.DragManager
import com.taldera.dualspace.db.AppDatabase
import com.taldera.dualspace.dialog.RenameDialog
import com.welen.virtual.client.core.VirtualCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DragTest {
    private lateinit var activity: HomeActivity

    @Before
    fun setUp() {
        freshProcess()
        installOnDevice("e.mail", "Mail")
        installOnDevice("e.maps", "Maps")
        activity = startHome()
        // Each package is installed in the engine and turned into an AppInfo. Listing e.mail twice
        // makes addItems create a second Mail clone, which the uninstall test treats as user 1.
        val apps = listOf("e.mail", "e.maps", "e.mail").map { pkg ->
            VirtualCore.get().installPackage("/data/app/$pkg/base.apk", 0)
            com.taldera.dualspace.model.AppInfo(RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(pkg, 0))
        }
        BusinessManager.addItems(apps)
        settle()
    }

    /**
     * Touches land at the centre of the view in window coordinates and go to the decor view, so
     * the full dispatch path runs as it would on a device.
     */
    private fun touch(action: Int, view: View) {
        val at = IntArray(2)
        view.getLocationInWindow(at)
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    /**
     * Moves the main looper's clock forward so that delayed work, such as long-press detection,
     * runs.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun longPress(position: Int) {
        touch(MotionEvent.ACTION_DOWN, grid(activity, 0).getChildAt(position))
        // 1000 ms is longer than the default long-press timeout, so the grid's long press starts
        // the drag.
        idle(1000)
    }

    /**
     * action picks an edit-bar target by index: 0 shortcut, 1 rename, 2 uninstall; position is the
     * grid cell to drag.
     */
    private fun dropOn(action: Int, position: Int = 0) {
        longPress(position)
        val target = activity.findViewById<View>(listOf(R.id.action_shortcut_root, R.id.action_rename_root, R.id.action_uninstall_root)[action])!!
        touch(MotionEvent.ACTION_MOVE, target)
        // Waits 400 ms so the hovered action's selection can take effect before the assert.
        idle(400)
        assertTrue(target.isSelected)
        touch(MotionEvent.ACTION_UP, target)
        settle()
    }

    private fun names() = BusinessManager.loadApps().map { it.name }

    /**
     * Moving cell 0 over cell 1 swaps them and leaves the third cell in place; the stored order
     * matches the grid, and the drop ends the drag.
     */
    @Test
    fun draggingOntoAnotherCellSwapsAndTheOrderIsStored() {
        longPress(0)
        assertTrue(DragManager.instance.isExpanded)
        touch(MotionEvent.ACTION_MOVE, grid(activity, 0).getChildAt(1))
        touch(MotionEvent.ACTION_UP, grid(activity, 0).getChildAt(1))
        settle()
        assertEquals(listOf("Maps", "Mail"), (0..1).map { cellName(grid(activity, 0), it) })
        assertEquals(listOf("Maps", "Mail", "Mail"), AppDatabase.loadAll().map { it.name })
        assertFalse(DragManager.instance.isExpanded)
    }

    /**
     * A second long press on cell 2 during a drag must not restart it, so the swap still moves
     * cell 0, not cell 2.
     */
    @Test
    fun aLongPressDuringADragIsIgnoredAndWorksAgainAfterIt() {
        longPress(0)
        val grid = grid(activity, 0)
        BusinessManager.eventHandler().onItemLongClick(0, grid, grid.getChildAt(2), 2)
        touch(MotionEvent.ACTION_MOVE, grid.getChildAt(1))
        touch(MotionEvent.ACTION_UP, grid.getChildAt(1))
        settle()
        assertEquals(listOf("Maps", "Mail", "Mail"), names())
        // After the drop a long press starts a drag again; lifting without a move just ends it.
        longPress(1)
        assertTrue(DragManager.instance.isExpanded)
        touch(MotionEvent.ACTION_UP, grid(activity, 0).getChildAt(1))
        settle()
    }

    /**
     * An empty name shows a toast and keeps the dialog open; a new name updates both the cell and
     * the stored row.
     */
    @Test
    fun renameKeepsANonEmptyName() {
        dropOn(1)
        val dialog = ShadowDialog.getLatestDialog() as RenameDialog
        assertEquals("Mail", dialog.nameInput.text.toString())
        dialog.nameInput.setText("")
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        assertEquals(activity.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.nameInput.setText("Work mail")
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        settle()
        assertEquals("Work mail", cellName(grid(activity, 0), 0))
        assertEquals("Work mail", AppDatabase.loadAll()[0].name)
    }

    /**
     * Drops the Maps cell at position 1 on the shortcut action and confirms. The pin carries the
     * extras from ShortcutHelper.buildLaunchIntent.
     */
    @Test
    fun aConfirmedShortcutIsPinnedWithTheLaunchIntent() {
        dropOn(0, 1)
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.btn_confirm)!!.performClick()
        settle()
        val pinned = activity.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Maps", pinned.shortLabel)
        assertEquals("e.maps", pinned.intent!!.getStringExtra("app_package_name"))
        assertTrue(pinned.intent!!.getBooleanExtra("from_shortcut", false))
    }

    /**
     * Removing the user-1 Mail clone keeps the package installed but leaves user 1 with no launch
     * intent. Removing the last Mail then uninstalls the package and leaves only Maps stored.
     */
    @Test
    fun uninstallRemovesForTheUserUntilTheLastClone() {
        dropOn(2, 2)
        assertEquals(listOf("Mail", "Maps"), (0..1).map { cellName(grid(activity, 0), it) })
        assertEquals(2, grid(activity, 0).count)
        assertTrue(VirtualCore.get().isAppInstalled("e.mail"))
        assertEquals(null, VirtualCore.get().getLaunchIntent("e.mail", 1))
        // After the first removal, the user-0 Mail sits at position 0.
        dropOn(2, 0)
        assertFalse(VirtualCore.get().isAppInstalled("e.mail"))
        assertEquals(listOf("Maps"), AppDatabase.loadAll().map { it.name })
    }
}
