/*
 * Sets up the virtual-app runtime in each process the application runs in, and picks its work by
 * the role of that process. attachBaseContext starts VirtualCore first and swallows any failure,
 * so that onCreate can then ask which role the current process has. The main process also starts
 * the SDK and loads business data on a background task. Server and virtual-app processes install a
 * crash reporter and register package visibility, and every process then passes the
 * virtual-process initializer to VirtualCore.
 */
package com.taldera.dualspace

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDexApplication
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.utils.TaskRunner
import com.crashlytics.android.Crashlytics
import com.welen.sdk.SdkManager
import com.welen.virtual.client.core.CrashHandler
import com.welen.virtual.client.core.VirtualCore
import com.welen.virtual.client.hook.proxies.am.HCallbackStub

class App : MultiDexApplication() {

    companion object {
        /**
         * Set at the start of onCreate; because it is lateinit, reading it before then throws.
         */
        lateinit var instance: Application
    }
    override fun onCreate() {
        super.onCreate()
        instance = this
        // Only the main process starts the SDK and the background load, so the other processes do
        // not repeat them.
        if (VirtualCore.get().isMainProcess) {
            SdkManager.init(this, true)
            TaskRunner.execute {
                BusinessManager.loadAll()
            }
        }
        if (VirtualCore.get().isServerProcess || VirtualCore.get().isVAppProcess) {
            VirtualCore.get().setCrashHandler(CrashReportHandler)
            VirtualCore.get().initialize(ServerProcessInitializer())
        }
        // Runs in every process; the initializer acts only through its onVirtualProcess callback.
        VirtualCore.get().initialize(VirtualProcessInitializer()) // 通用进程
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        try {
            // Startup runs before onCreate, because the process-role checks there depend on it;
            // any Throwable is swallowed, so attaching continues even when startup fails.
            VirtualCore.get().startup(context)
        } catch (e: Throwable) {
        }

    }

    private object CrashReportHandler : CrashHandler {
        override fun handleUncaughtException(thread: Thread, e: Throwable) {
            // Each uncaught exception that the virtual core reports is logged to Crashlytics.
            Crashlytics.logException(e)
        }
    }

    private class ServerProcessInitializer : VirtualCore.VirtualInitializer() {
        /**
         * When the server process starts, six fixed outside packages are marked as visible.
         */
        override fun onServerProcess() {
            val core = VirtualCore.get()
            core.addVisibleOutsidePackage("com.tencent.mobileqq")
            core.addVisibleOutsidePackage("com.tencent.mobileqqi")
            core.addVisibleOutsidePackage("com.tencent.minihd.qq")
            core.addVisibleOutsidePackage("com.tencent.qqlite")
            core.addVisibleOutsidePackage("com.tencent.mm")
            core.addVisibleOutsidePackage("com.tencent.tmgp.sgame")
        }
    }

    private class VirtualProcessInitializer : VirtualCore.VirtualInitializer() {
        override fun onVirtualProcess() {
            val callback = HCallbackStub.getDefault()
            // The default callback stub is injected again only when it reports a bad environment,
            // and a failed injection is ignored.
            if (callback.isEnvBad) {
                try {
                    HCallbackStub.getDefault().inject()
                } catch (e: Throwable) {
                }
            }
        }
    }

}
