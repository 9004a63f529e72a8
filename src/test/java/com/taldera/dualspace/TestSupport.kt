/*
 * Resets singleton state, starts the home screen and waits until its asynchronous work is done,
 * finds grid pages and cell labels, and puts fake launchable apps on the shadow package manager.
 * startHome and the lookups depend on settle(), which drains the TaskRunner worker and then the
 * main looper, so views exist before they are read.
 */
package com.taldera.dualspace

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.taldera.dualspace.activity.HomeActivity
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.utils.TaskRunner
import com.taldera.dualspace.view.gridview.DragGridView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Robolectric keeps singletons from test to test: an app process starts with no clones in memory. */
fun freshProcess() {
    (BusinessManager.loadApps() as MutableList).clear()
    BusinessManager.setShowInterstitial(false)
}

/**
 * setup() takes the activity through create, start, resume and visible, and settle() then lets its
 * background loading finish.
 */
fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle() }

/**
 * findViewWithTag compares with equals, so a page's tag must be its boxed Int index, and only
 * pages the ViewPager currently holds as children are found.
 */
fun grid(activity: HomeActivity, page: Int): DragGridView =
    activity.findViewById<ViewPager>(R.id.viewpager)!!.findViewWithTag(page)

/**
 * getChildAt gives null for a position past the last child, which fails here with a
 * NullPointerException.
 */
fun cellName(grid: DragGridView, position: Int) =
    grid.getChildAt(position).findViewById<TextView>(R.id.tv_app_name)!!.text.toString()

/** Lets the worker finish what it was given and the main looper run what that posted, animations included. */
fun settle() {
    // Each round covers one hop between the worker and the main looper, so work that bounces back
    // and forth up to three times settles.
    repeat(3) {
        val done = CountDownLatch(1)
        // The countdown shows that earlier tasks are done only if TaskRunner runs tasks one at a
        // time in order.
        TaskRunner.runAsync(Runnable { done.countDown() })
        // The await result is ignored: after 10 seconds the round goes on even if the worker is
        // still busy.
        done.await(10, TimeUnit.SECONDS)
        // Advances the paused main looper's clock by a second and runs everything due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}

/** Puts a launchable app on Robolectric's device. */
fun installOnDevice(packageName: String, label: String): ApplicationInfo {
    val app = ApplicationInfo()
    app.packageName = packageName
    // VirtualCore.getLaunchProcessName appends ":p" and the user id to this, so package com.x run
    // as user 1 becomes com.x:p1.
    app.processName = packageName
    app.nonLocalizedLabel = label
    // VirtualCore.installPackage looks an apk path up by this sourceDir, so tests install the app
    // into the virtual space with this path.
    app.sourceDir = "/data/app/$packageName/base.apk"
    val info = PackageInfo()
    info.packageName = packageName
    info.applicationInfo = app
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.installPackage(info)
    val main = ComponentName(packageName, "$packageName.Main")
    // An activity with a MAIN/LAUNCHER filter gives getLaunchIntentForPackage a result, which
    // VirtualCore.getLaunchIntent returns.
    pm.addActivityIfNotPresent(main)
    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    return app
}
