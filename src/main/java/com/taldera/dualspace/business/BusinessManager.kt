/*
 * Keeps an in-memory list of grid items in grid order and mirrors each change into AppDatabase.
 * Pages are fixed-size slices of that list, so a page index times APPS_PER_PAGE plus a cell index
 * gives the item's place in the whole list. Listeners hear of changes, and the white list and
 * interstitial flag are shared state read by other screens.
 */
package com.taldera.dualspace.business

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import com.taldera.dualspace.App
import com.taldera.dualspace.R
import com.taldera.dualspace.adapter.AppPagerAdapter.Companion.APPS_PER_PAGE
import com.taldera.dualspace.db.AppDatabase
import com.taldera.dualspace.model.AppInfo
import com.taldera.dualspace.model.AppItem
import com.taldera.dualspace.utils.PrefsHelper
import com.taldera.dualspace.view.gridview.MoveResult
import java.io.File
import java.io.FileOutputStream
import java.util.Collections

/** Holds the one live list of clones that the pages show, and keeps the store in step with it. */
object BusinessManager {

    interface BusinessListener {
        fun onAppRemoved(item: AppItem, global: Boolean)
        fun onAppsChanged()
    }

    interface GridEventHandler {
        fun onRename(item: AppItem, page: Int)
        fun onCreateShortcut(item: AppItem)
        fun onItemLongClick(page: Int, parent: AdapterView<*>, view: View, position: Int)
        fun onItemClick(page: Int, parent: AdapterView<*>, view: View, position: Int)
    }

    private val apps = ArrayList<AppItem>()
    private var listener: BusinessListener? = null
    /**
     * Must be set through setEventListener before eventHandler() is read, or the lateinit read
     * throws.
     */
    private lateinit var eventHandler: GridEventHandler
    /**
     * Null means not yet read; whiteListMap fills it from preferences on first use, and loadAll
     * drops it so the next use reads preferences again.
     */
    private var whiteList: HashMap<String, Boolean>? = null
    private var showInterstitial = false

    fun setListener(listener: BusinessListener) {
        this.listener = listener
    }

    fun setEventListener(handler: GridEventHandler) {
        eventHandler = handler
    }

    fun eventHandler() = eventHandler

    fun loadApps(): List<AppItem> = apps

    /** Reads the store off the main thread; the list changes on the main thread, keeping what was added meanwhile. */
    fun loadAll() {
        val stored = AppDatabase.loadAll()
        Handler(Looper.getMainLooper()).post {
            // Items in memory whose id is absent from the snapshot were added after the read; they
            // are kept and placed after the stored ones.
            val added = apps.filter { item -> stored.none { it.id == item.id } }
            apps.clear()
            apps.addAll(stored)
            apps.addAll(added)
            whiteList = null
            listener?.onAppsChanged()
        }
    }

    /** Puts the recommended apps that the device has and that are not cloned yet on the grid, to install on tap. */
    fun insertRecommendApps(): Boolean {
        val pm = App.instance.packageManager
        val cloned = AppDatabase.loadAll().map { it.packageName }
        // Placeholders count as cloned too, since every stored row is compared; names the device
        // lacks throw NameNotFoundException and are skipped. No listener is told here, so the
        // caller goes by the result.
        val items = App.instance.resources.getStringArray(R.array.recommend_apps).filter { it !in cloned }.mapNotNull {
            try {
                newItem(pm.getApplicationInfo(it, 0), 0, true)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
        items.forEach { AppDatabase.insert(it) }
        apps.addAll(items)
        return items.isNotEmpty()
    }

    fun addItems(installed: List<AppInfo>) {
        for (info in installed) {
            val item = newItem(info.info, AppInstaller.assignUser(info.packageName), false)
            AppDatabase.insert(item)
            apps.add(item)
        }
        listener?.onAppsChanged()
    }

    /** Ends a placeholder as its install starts: from now on it is a clone, and its cell shows loading. */
    fun removeItem(item: AppItem) {
        // The order matters: attachHolder hides the loading view, so it is shown again only after
        // rebinding, which also drops the red dot.
        item.needInstall = false
        AppDatabase.update(item)
        item.holder?.let {
            item.attachHolder(it)
            it.loading.visibility = View.VISIBLE
        }
    }

    /** Takes the clone off the grid; only a removal from the last page that keeps the page count is local. */
    fun removeApp(item: AppItem, pageItems: List<AppItem>) {
        val pages = pageCount()
        // Computed before the removal; the flag passed to onAppRemoved is true unless the item sat
        // on the last page and the page count stayed the same. For a page size of 9, 19 apps make
        // 3 pages; removing the app at index 18 leaves 18 apps and 2 pages, so it is global.
        val onLastPage = apps.indexOf(item) / APPS_PER_PAGE == pages - 1
        apps.remove(item)
        (pageItems as MutableList<AppItem>).remove(item)
        listener?.onAppRemoved(item, !onLastPage || pageCount() != pages)
    }

    fun renameApp(id: Int, name: String) {
        AppDatabase.rename(id, name)
    }

    fun moveAppItem(from: Int, to: Int, pageItems: List<AppItem>, page: Int) {
        val items = pageItems as MutableList<AppItem>
        // The page list and the whole list get the same move, offset by the page's first index,
        // then every position is rewritten.
        items.add(to, items.removeAt(from))
        val base = page * APPS_PER_PAGE
        apps.add(base + to, apps.removeAt(base + from))
        AppDatabase.savePositions(apps)
    }

    fun swapAppItems(from: Int, to: Int, pageItems: List<AppItem>, page: Int): MoveResult {
        Collections.swap(pageItems, from, to)
        Collections.swap(apps, page * APPS_PER_PAGE + from, page * APPS_PER_PAGE + to)
        AppDatabase.savePositions(apps)
        return MoveResult(from, to)
    }

    /**
     * Ceiling division: 0 apps give 0 pages; with a page size of 9, 10 apps give 2.
     */
    private fun pageCount() = (apps.size + APPS_PER_PAGE - 1) / APPS_PER_PAGE

    /** Packages whose clones the clear leaves running; kept by saveWhiteList. */
    fun whiteListMap(): HashMap<String, Boolean> =
        whiteList ?: HashMap(PrefsHelper.getStringSet("white_list").associateWith { true }).also { whiteList = it }

    /**
     * Only the keys are stored, so changes to the cached map persist only through this call.
     */
    fun saveWhiteList() = PrefsHelper.putStringSet("white_list", whiteListMap().keys)

    fun shouldShowInterstitial() = showInterstitial

    fun setShowInterstitial(show: Boolean) {
        showInterstitial = show
    }

    private fun newItem(info: ApplicationInfo, userId: Int, needInstall: Boolean): AppItem {
        val pm = App.instance.packageManager
        return AppItem(0, info.packageName, userId, info.loadLabel(pm).toString(), saveIcon(info), needInstall, info.sourceDir)
    }

    private fun saveIcon(info: ApplicationInfo): String {
        val icon = info.loadIcon(App.instance.packageManager)
        // Drawables without an intrinsic width report zero or less, so a 96-pixel square is used;
        // the height is taken to equal the width.
        val size = if (icon.intrinsicWidth > 0) icon.intrinsicWidth else 96
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, size, size)
        icon.draw(Canvas(bitmap))
        // The file is named by package alone, so every clone of a package shares one icon file,
        // rewritten by each new item.
        val file = File(App.instance.getDir("icons", 0), info.packageName + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
