// Stand-in for the app-virtualization engine's core (no engine is rebuilt): it keeps what it is
// given (packages installed per user, launch callbacks) and starts a clone as the host's own app.
package com.welen.virtual.client.core

import android.app.Application
import android.content.Context
import android.content.Intent
import com.welen.virtual.remote.InstallResult
import java.io.File

class VirtualCore private constructor() {

    abstract class VirtualInitializer {
        open fun onMainProcess() {}
        open fun onServerProcess() {}
        open fun onVirtualProcess() {}
    }

    interface UiCallback {
        fun onAppOpened(packageName: String, userId: Int)
    }

    lateinit var context: Context
    /** False until startup succeeds. */
    var isStartup = false
        private set
    private var crashHandler: CrashHandler? = null
    private val installed = HashMap<String, MutableSet<Int>>()
    private val visibleOutside = HashSet<String>()
    private val uiCallbacks = HashMap<Intent, UiCallback>()

    private val processName: String get() = Application.getProcessName() ?: context.packageName
    val isMainProcess get() = processName == context.packageName
    val isServerProcess get() = processName.endsWith(":x")
    val isVAppProcess get() = processName.contains(":p")

    /** The engine keeps its space under files/virtual; startup fails when it can't have it. */
    fun startup(context: Context) {
        isStartup = false
        installed.clear()
        this.context = context
        val root = File(context.filesDir, "virtual")
        if (!root.isDirectory && !root.mkdirs()) throw IllegalStateException("no room for the virtual space")
        isStartup = true
    }

    fun initialize(initializer: VirtualInitializer) = when {
        isServerProcess -> initializer.onServerProcess()
        isVAppProcess -> initializer.onVirtualProcess()
        else -> initializer.onMainProcess()
    }

    fun setCrashHandler(handler: CrashHandler) {
        crashHandler = handler
    }

    fun addVisibleOutsidePackage(packageName: String) {
        visibleOutside.add(packageName)
    }

    /** Installs, for user 0, the host app whose apk is at apkPath; an unknown path fails. */
    fun installPackage(apkPath: String, flags: Int): InstallResult {
        val result = InstallResult()
        val info = context.packageManager.getInstalledApplications(0).firstOrNull { it.sourceDir == apkPath }
        if (info != null) {
            installed.getOrPut(info.packageName) { HashSet() }.add(0)
            result.packageName = info.packageName
            result.isSuccess = true
        }
        return result
    }

    fun isAppInstalled(packageName: String) = installed.containsKey(packageName)

    fun installPackageAsUser(userId: Int, packageName: String) = installed[packageName]?.add(userId) != null

    fun uninstallPackageAsUser(packageName: String, userId: Int) = installed[packageName]?.remove(userId) == true

    fun uninstallPackage(packageName: String) = installed.remove(packageName) != null

    fun getLaunchIntent(packageName: String, userId: Int): Intent? =
        if (installed[packageName]?.contains(userId) == true) context.packageManager.getLaunchIntentForPackage(packageName) else null

    fun setUiCallback(intent: Intent, callback: UiCallback) {
        uiCallbacks[intent] = callback
    }

    fun takeUiCallback(intent: Intent): UiCallback? = uiCallbacks.remove(intent)

    fun getLaunchProcessName(packageName: String, userId: Int): String =
        context.packageManager.getApplicationInfo(packageName, 0).processName + ":p" + userId

    companion object {
        private val core = VirtualCore()
        fun get() = core
    }
}
