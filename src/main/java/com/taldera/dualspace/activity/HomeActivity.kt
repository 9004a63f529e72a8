/*
 * Hosts the home screen: a paged grid of cloned apps that the user can add, launch, rename, pin as
 * shortcuts, drag and remove, with a side drawer, a cleanup button and ads. Data lives in
 * BusinessManager and AppDatabase; this activity registers listeners on BusinessManager and
 * DragManager and refreshes the pager, indicator or a single page grid when they report changes.
 * Installs, uninstalls and shortcut work run through TaskRunner off the UI thread and return
 * through runOnUiThread, checking isDestroyed before touching dialogs. onResume decides on each
 * return whether to show the update prompt or the new-user, action and grade guidance.
 */
package com.taldera.dualspace.activity

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.taldera.dualspace.R
import com.taldera.dualspace.adapter.AppPagerAdapter
import com.taldera.dualspace.adapter.AppGridAdapter
import com.taldera.dualspace.adapter.AppGridHolder
import com.taldera.dualspace.business.AppInstaller
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.business.DragManager
import com.taldera.dualspace.db.AppDatabase
import com.taldera.dualspace.dialog.ActionGuideDialog
import com.taldera.dualspace.dialog.AppSelectDialog
import com.taldera.dualspace.dialog.GradeDialog
import com.taldera.dualspace.dialog.GuideState
import com.taldera.dualspace.dialog.PromptDialog
import com.taldera.dualspace.dialog.RateState
import com.taldera.dualspace.dialog.RenameDialog
import com.taldera.dualspace.events.EventLogger
import com.taldera.dualspace.ext.showToast
import com.taldera.dualspace.guide.UserGuideActivity
import com.taldera.dualspace.listener.DragStatusListener
import com.taldera.dualspace.market.StoreHelper
import com.taldera.dualspace.model.AppInfo
import com.taldera.dualspace.model.AppItem
import com.taldera.dualspace.utils.AdGate
import com.taldera.dualspace.utils.DensityUtil
import com.taldera.dualspace.utils.PrefsHelper
import com.taldera.dualspace.utils.ScreenshotHelper
import com.taldera.dualspace.utils.ShareHelper
import com.taldera.dualspace.utils.ShortcutHelper
import com.taldera.dualspace.utils.SupportChecker
import com.taldera.dualspace.utils.TaskRunner
import com.taldera.dualspace.utils.WindowStyleHelper
import com.taldera.dualspace.view.gridview.DragGridView
import com.taldera.dualspace.view.indicator.IndicatorAdapter
import com.taldera.dualspace.view.transformer.PageTransformer
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.InterstitialAd
import com.welen.ads.AdCallback
import com.welen.ads.AdManager
import com.welen.config.ConfigManager
import kotlinx.android.synthetic.main.activity_main.*

class HomeActivity : AppCompatActivity() {

    private lateinit var pagerAdapter: AppPagerAdapter
    // Created with the activity, so it posts to the main thread; the delayed banner and
    // action-guide work rely on that to touch views.
    val handler = Handler()
    // Holds the most recent add-apps dialog; each tap on the add button replaces it.
    var appDialog: AppSelectDialog? = null
    // Non-null only while an action guide is live; the guide's close callback and onBackPressed
    // reset it to null.
    var actionGuide: ActionGuideDialog? = null
    // Built on first use and reused, so later calls to showUpdateDialog change the same instance.
    val updateDialog by lazy {
        PromptDialog(this).apply {
            setTitleText(getString(R.string.update_title))
            setMessageText(getString(R.string.update_message))
            setConfirmListener(View.OnClickListener {
                StoreHelper.openStore(this@HomeActivity)
            })
            setCancelListener(View.OnClickListener {
                dismiss()
            })
        }
    }
    val gradeDialog by lazy { GradeDialog(this) }

    /**
     * init
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When check() returns true, only the unsupported dialog is shown and none of the setup
        // below runs, so no layout or listeners exist.
        if (SupportChecker.check()) {
            showUnsupportedDialog()
        } else {
            // The layout must be set before any synthetic view reference below is read.
            setContentView(R.layout.activity_main)
            handleShortcutIntent(intent)
            slider_bar.setOnClickListener {
                drawerLayout.openDrawer(Gravity.START)
            }
            adjustIndicatorLayout()
            setupWindowStyle()
            setupGridListeners()

            // These callbacks touch pagerAdapter, so they must not fire before it is assigned two
            // steps later.
            registerAppListener()

            // Must be assigned before setupViewPager and refreshRecommendedApps, which both read
            // it.
            pagerAdapter = AppPagerAdapter()
            setupViewPager()
            setupAddButton()

            btn_clear.setOnClickListener {
                EventLogger.logEvent("show_shortcut")
                val intent = Intent(this, AccelerateActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.clear_translucent_enter, 0)
            }
            btn_share.setOnClickListener { shareApp() }

            refreshRecommendedApps()
            setupScrollLayout()
            setupMenuListeners()

            ConfigManager.refresh()

            loadBannerAd()
            loadInterstitialAd()
        }
    }

    private fun setupAddButton() {
        // The dialog opens only from inside AdGate.runAfterAd, so it waits for whatever that gate
        // does first.
        btn_add.setOnClickListener {
            AdGate.runAfterAd {
                EventLogger.logEvent("show_shortcut")
                appDialog = AppSelectDialog(this)
                val dialog = appDialog!!
                dialog.setSelectListener(object : AppSelectDialog.SelectListener {
                    override fun onSelected(models: List<AppInfo>) {
                        // Apps install one after another on a worker thread; the loading state
                        // blocks the dialog until the UI-thread block below clears it.
                        dialog.setLoading(true)
                        val installed = ArrayList<AppInfo>()
                        TaskRunner.runAsync {
                            for (appInfo in models) {
                                val result = AppInstaller.installApp(appInfo.apkPath)
                                if (result == null) {
                                    Crashlytics.log(Log.INFO, "cpx", "${appInfo.packageName} install result is null")
                                } else {
                                    // `or` does not short-circuit, so isAppInstalled is called
                                    // even when isSuccess is true. An app counts as installed if
                                    // either check holds, and a null result never counts.
                                    if (result.isSuccess or AppInstaller.isAppInstalled(appInfo.packageName)) {
                                        EventLogger.logCloneCreated(appInfo)
                                        installed.add(appInfo)
                                    }
                                    Crashlytics.log(Log.INFO, "cpx", "${appInfo.packageName} install result ${result.isSuccess}")
                                }
                            }
                            // The installed list is filled on the worker and only read here, after
                            // the loop has finished. Items reach BusinessManager even if the
                            // activity is gone; only the dismiss is skipped.
                            this@HomeActivity.runOnUiThread {
                                dialog.setLoading(false)
                                BusinessManager.addItems(installed)
                                if (!this@HomeActivity.isDestroyed) dialog.dismiss()
                            }
                        }
                    }
                })
                appDialog!!.show()
            }
        }
    }

    private fun setupViewPager() {
        // Page callbacks are forwarded unchanged so the indicator follows the pager during drags
        // as well as on selection.
        viewpager.setPageTransformer(false, PageTransformer())
        viewpager.adapter = pagerAdapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }
        })
        // Bound after the adapter is set, so the indicator can read the page count from the pager.
        indicator.setSmoothScroll(true)
                .setIndicatorType(IndicatorAdapter::class.java)
                .setViewPager(viewpager)
    }

    private fun registerAppListener() {
        BusinessManager.setListener(object : BusinessManager.BusinessListener {
            override fun onAppRemoved(item: AppItem, global: Boolean) {
                // Shortcut, uninstall and database removal run together off the UI thread, while
                // the UI refresh below runs at once without waiting for them.
                TaskRunner.execute(true, Runnable {
                    ShortcutHelper.removeShortcut(item.name!!)
                    // Other clones of the same package keep the app installed for their users
                    if (AppDatabase.count(item.packageName) > 1) {
                        AppInstaller.uninstallAppAsUser(item.packageName, item.userId)
                    } else AppInstaller.uninstallApp(item.packageName)
                    AppDatabase.remove(item.id)
                })
                // A global removal can change the number of pages, so the pager and indicator are
                // rebuilt; otherwise only the grid on the current page is refreshed.
                if (global) {
                    pagerAdapter.notifyDataSetChanged()
                    indicator.notifyDataChanged()
                } else {
                    // Relies on each page's DragGridView being tagged with its page index, so the
                    // current item number finds the visible grid.
                    val currentView = viewpager.findViewWithTag<DragGridView>(viewpager.currentItem)
                    (currentView.adapter as AppGridAdapter).notifyDataSetChanged()
                }
            }

            override fun onAppsChanged() {
                pagerAdapter.notifyDataSetChanged()
                indicator.notifyDataChanged()
            }
        })
    }

    // Runs at most once per install: the flag is written before inserting, so it stays set even if
    // insertRecommendApps returns false.
    fun refreshRecommendedApps() {
        val inserted = PrefsHelper.getBoolean("insert_recommend", false)
        if (!inserted) {
            PrefsHelper.putBoolean("insert_recommend", true)
            if (BusinessManager.insertRecommendApps()) {
                pagerAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setupGridListeners() {
        // Hands the pager and the action bar views to DragManager, which shows and hides them
        // while items are dragged.
        DragManager.instance.bindViews(viewpager, ll_action_view, slider_bar, btn_share)
        BusinessManager.setEventListener(object : BusinessManager.GridEventHandler {
            override fun onRename(item: AppItem, page: Int) {
                val dialog = RenameDialog(this@HomeActivity)
                dialog.setConfirmListener(View.OnClickListener {
                    val newName = dialog.nameInput.text.toString()
                    // An empty name only shows a toast and leaves the dialog open for another try.
                    if (newName.isEmpty()) {
                        this@HomeActivity.showToast(getString(R.string.name_is_null))
                    } else {
                        // The in-memory item is updated first, so the grid refresh below shows the
                        // new name without reloading from storage.
                        item.name = newName
                        BusinessManager.renameApp(item.id, item.name!!)
                        val gridView = viewpager.findViewWithTag<DragGridView>(page)
                        (gridView.adapter as AppGridAdapter).notifyDataSetChanged()
                        dialog.dismiss()
                    }
                })
                dialog.setTitleText(getString(R.string.rename_title))
                dialog.setAppItem(item)
                dialog.setCancelListener(View.OnClickListener {
                    dialog.dismiss()
                })
                dialog.show()
            }

            override fun onCreateShortcut(item: AppItem) {
                val dialog = PromptDialog(this@HomeActivity)
                dialog.setTitleText(getString(R.string.shortcut_title))
                dialog.setMessageText(getString(R.string.shortcut_message, item.name))
                dialog.setAppItem(item)
                dialog.setConfirmListener(View.OnClickListener {
                    // The dialog closes and drag mode ends on the UI thread before the shortcut is
                    // built in the background.
                    dialog.dismiss()
                    DragManager.instance.cancelDrag()
                    TaskRunner.runAsync {
                        // Items without an icon path get no shortcut and no message.
                        if (!TextUtils.isEmpty(item.iconPath)) {
                            // From Android O on, shortcuts go through
                            // ShortcutHelper.createShortcut; older versions build a launch intent
                            // and use the icon screenshot captured when the long press started
                            // drag mode.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ShortcutHelper.createShortcut(this@HomeActivity, item)
                            } else {
                                val launcherIntent = ShortcutHelper.buildLaunchIntent(item)
                                ShortcutHelper.addShortcut(launcherIntent, item.name!!,
                                        DragManager.instance.screenshot!!)
                            }
                        }
                    }
                })
                dialog.setCancelListener(View.OnClickListener {
                    dialog.dismiss()
                })
                dialog.show()
            }

            override fun onItemLongClick(page: Int, parent: AdapterView<*>, view: View, position: Int) {
                val dragManager = DragManager.instance
                // Long presses while already expanded are ignored, so one drag session runs at a
                // time.
                if (!dragManager.isExpanded) {
                    dragManager.expand(parent as DragGridView)
                    parent.startDrag(position, view)
                    // The icon is captured at drag start; onCreateShortcut on pre-O devices needs
                    // this screenshot to be set.
                    dragManager.screenshot = ScreenshotHelper.capture((view.tag as AppGridHolder).iconView)
                }
            }

            override fun onItemClick(page: Int, parent: AdapterView<*>, view: View, position: Int) {
                val holder = view.tag as AppGridHolder
                val item = holder.data
                // Entries that are not apps do nothing on click.
                if (item.isApp) {
                    // Items that are not installed yet get installed before launching
                    if (item.needInstall) {
                        // The entry leaves BusinessManager before installing; installApp still
                        // reads it from the holder, which keeps its data.
                        BusinessManager.removeItem(item)
                        installApp(holder)
                    } else {
                        launchApp(item)
                    }
                }
            }
        })
    }

    private fun setupWindowStyle() {
        // Entering and leaving edit mode switch the window between the edit and normal styles.
        DragManager.instance.statusListener = object : DragStatusListener {
            override fun onExitEdit() {
                WindowStyleHelper.setNormalStyle(this@HomeActivity.window)
            }

            override fun onEnterEdit() {
                WindowStyleHelper.setEditStyle(this@HomeActivity.window)
            }
        }
        // The window starts translucent in the normal style, matching the state after onExitEdit.
        WindowStyleHelper.setTranslucent(true, window)
        WindowStyleHelper.setNormalStyle(window)
    }

    fun installApp(holder: AppGridHolder) {
        // The progress dialog is indeterminate and not cancelable, so it stays until the UI-thread
        // block below dismisses it.
        val progress = ProgressDialog.show(this@HomeActivity, null, getString(R.string.install_waiting_tips), true)
        progress.show()
        TaskRunner.runAsync {
            val item = holder.data
            val result = AppInstaller.installApp(item.apkPath)
            // Stays false when the result is null; otherwise it follows the same two checks as the
            // add flow.
            var success = false
            if (result == null) {
                Crashlytics.log(Log.INFO, "cpx", "${item.packageName} install result is null")
            } else {
                if (result.isSuccess or AppInstaller.isAppInstalled(item.packageName)) {
                    success = true
                    EventLogger.logCloneInstalled(item)
                }
                Crashlytics.log(Log.INFO, "cpx", "${item.packageName} install result ${result.isSuccess}")
            }
            this@HomeActivity.runOnUiThread {
                // If the activity was destroyed during the install, nothing is done, not even
                // dismissing the progress dialog.
                if (!this@HomeActivity.isDestroyed) {
                    holder.loading.visibility = View.GONE
                    progress.dismiss()
                    if (success) {
                        launchApp(item)
                    } else {
                        val tips = getString(R.string.app_install_failed, item.name)
                        this@HomeActivity.showToast(tips)
                    }
                }
            }
        }
    }

    // Notifies GuideState and logs the launch, then hands the package name, user id and display
    // name to LaunchActivity under the keys it reads.
    fun launchApp(data: AppItem) {
        GuideState.onAppLaunched()
        EventLogger.logLaunch(data)
        val intent = Intent(this, LaunchActivity::class.java)
        intent.putExtra("package_name", data.packageName)
        intent.putExtra("user_id", data.userId)
        intent.putExtra("app_name", data.name)
        startActivity(intent)
    }

    private fun loadInterstitialAd() {
        AdManager.loadInterstitial(this, object : AdCallback {
            override fun onLoaded(ads: Any) {
                try {
                    // Two ad object types are handled; whichever matches is shown.
                    if (ads is InterstitialAd) {
                        ads.show()
                    }
                    if (ads is com.facebook.ads.InterstitialAd) {
                        ads.show()
                    }
                    // Reported after the type checks, even if the object matched neither type.
                    AdManager.onInterstitialShown()
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }
            }

            // Load failures are dropped here; no retry is made.
            override fun onError(code: Int, errorMsg: String) {
            }
        })
    }

    private fun loadBannerAd() {
        AdManager.loadBanner(this, object : AdCallback {
            override fun onLoaded(ads: Any) {
                // The banner is attached 300 ms later through the main-thread handler.
                handler.postDelayed({
                    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    val view = ads as View
                    // A View can have only one parent, so a banner still attached elsewhere is
                    // detached before adding it here.
                    if (view.parent != null) (view.parent as ViewGroup).removeView(view)
                    ads_banner.addView(view, params)
                    ff_ads_guide.visibility = View.VISIBLE
                }, 300L)
            }

            override fun onError(code: Int, errorMsg: String) {
            }
        })
    }

    private fun adjustIndicatorLayout() {
        val lps = indicator.layoutParams as RelativeLayout.LayoutParams
        val height = DensityUtil.dp2px(this, 96f)
        // The top margin is 90 dp plus three 96 dp heights. If dp2px doubled its input, that gives
        // 180 + 3 × 192 = 756 px.
        lps.topMargin = DensityUtil.dp2px(this, 90f) + (height * 3)
        indicator.layoutParams = lps
    }

    private fun setupScrollLayout() {
        val offset = DensityUtil.dp2px(this, 80f)
        scrollLayout.setMinOffset(offset)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Covers shortcut taps that reach an already running instance, just as onCreate covers a
        // fresh start.
        handleShortcutIntent(intent)
    }

    fun handleShortcutIntent(intent: Intent?) {
        // Shortcut intents use their own extra keys, renamed here to the ones LaunchActivity
        // reads. A missing user id defaults to 0.
        if (intent != null && intent.getBooleanExtra("from_shortcut", false)) {
            val userId = intent.getIntExtra("app_user_id", 0)
            val appName = intent.getStringExtra("app_name")
            val rawName = intent.getStringExtra("app_raw_name")
            val pkgName = intent.getStringExtra("app_package_name")
            val itemId = intent.getIntExtra("app_id", 0)
            EventLogger.logShortcutLaunch(rawName, pkgName)
            val new = Intent(this, LaunchActivity::class.java)
            new.putExtra("package_name", pkgName)
            new.putExtra("user_id", userId)
            new.putExtra("app_name", appName)
            startActivity(new)
            // finish only schedules the close; when called from onCreate, the rest of onCreate
            // still runs.
            finish()
        }
    }

    fun setupMenuListeners() {
        // Read with a default of true, so the cleanup button shows until the user turns it off.
        // INVISIBLE keeps its layout space.
        switch_clear.isChecked = PrefsHelper.getBoolean("switch_clear", true)
        if (switch_clear.isChecked) {
            btn_clear.visibility = View.VISIBLE
        } else {
            btn_clear.visibility = View.INVISIBLE
        }
        menu_clear_white_list.setOnClickListener {
            startActivity(Intent(this, WhiteListActivity::class.java))
        }
        menu_feedback.setOnClickListener { startActivity(Intent(this@HomeActivity, FeedbackActivity::class.java)) }
        // Toggling the switch fires the change listener below, which also stores the new value.
        menu_clear_switch.setOnClickListener { switch_clear.toggle() }
        menu_praise.setOnClickListener { showGradeDialog(true) }
        menu_about.setOnClickListener { startActivity(Intent(this@HomeActivity, AboutUsActivity::class.java)) }

        // Set after the initial isChecked assignment, so loading the stored value does not write
        // it back.
        switch_clear.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                btn_clear.visibility = View.VISIBLE
            } else {
                btn_clear.visibility = View.INVISIBLE
            }
            PrefsHelper.putBoolean("switch_clear", isChecked)
        }
    }

    private fun showUpdateDialog() {
        // A forced update also makes the dialog non-cancelable, so back and outside taps do not
        // close it.
        if (RateState.isForceUpdate()) {
            updateDialog.setForced()
        }
        updateDialog.setCancelable(!RateState.isForceUpdate())
        updateDialog.show()
    }

    private fun showGradeDialog(force: Boolean = false) {
        // force lets the menu item open the dialog even when GuideState would not; with `or`,
        // shouldShowGrade is still called.
        if (GuideState.shouldShowGrade() or force) {
            gradeDialog.show()
        }
    }

    fun checkNewUser() {
        // A missing preference counts as a new user, who is sent to the guide screen instead of
        // the action guide.
        val isNewUser = PrefsHelper.getBoolean("is_new_user", true)
        if (isNewUser) {
            GuideState.onNewUser()
            startActivity(Intent(this, UserGuideActivity::class.java))
        } else {
            showActionGuide()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // The flag is cleared before loading, so later restarts load no interstitial until
        // BusinessManager sets it again.
        if (BusinessManager.shouldShowInterstitial()) {
            BusinessManager.setShowInterstitial(false)
            loadInterstitialAd()
        }
    }

    override fun onResume() {
        super.onResume()
        AdManager.onResume(this)
        // `and` does not short-circuit, so shouldPrompt is evaluated even when there is no update.
        // The update prompt takes priority; the guides and grade dialog are checked only on
        // resumes without it.
        if (RateState.hasUpdate() and RateState.shouldPrompt()) {
            showUpdateDialog()
            RateState.markPrompted()
        } else {
            checkNewUser()
            showGradeDialog()
        }
    }

    fun showActionGuide() {
        val guideShown = PrefsHelper.getBoolean("show_action_guide", false)
        if (!guideShown) {
            // Shown after a 500 ms delay on the main thread. The flag is written only if showGuide
            // returns without throwing, so a failure leaves it unset and a later resume tries
            // again.
            handler.postDelayed({
                try {
                    actionGuide = ActionGuideDialog(this)
                    actionGuide!!.showGuide(viewpager, ll_action_view, btn_clear) { actionGuide = null }
                    PrefsHelper.putBoolean("show_action_guide", true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }, 500L)
        }
    }

    override fun onBackPressed() {
        // While the guide is showing it gets the back press first; if it does not consume it, the
        // reference is cleared and the default back handling runs.
        if (actionGuide != null && actionGuide!!.isShowing) {
            if (actionGuide!!.handleBack()) return
            actionGuide = null
        }
        super.onBackPressed()
    }

    fun shareApp() {
        // The share text embeds a store listing address built from this app's own package name.
        val text = getString(R.string.share_text, "https://play.google.com/store/apps/details?id=$packageName")
        ShareHelper.share(this@HomeActivity, "share", text)
    }

    fun showUnsupportedDialog() {
        val dialog = android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.no_support_title))
                .setMessage(getString(R.string.not_support_message))
                .setPositiveButton(getString(R.string.not_support_confirm), DismissOnClickListener)
                .show()
        // Any dismissal, including the positive button's, finishes the activity, since this device
        // cannot use the app.
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }

    /**
     * Dismisses the dialog when its button is clicked.
     * */
    object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
