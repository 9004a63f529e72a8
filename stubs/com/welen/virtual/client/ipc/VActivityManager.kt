// Stand-in for the virtualization engine's activity manager: it keeps the running clones
// (package, user) and starts each as the host's own app.
package com.welen.virtual.client.ipc

import android.content.Intent
import com.welen.virtual.client.core.VirtualCore

class VActivityManager private constructor() {
    private val processes = LinkedHashMap<Pair<String, Int>, String>()

    fun initProcess(packageName: String, processName: String, userId: Int) {
        processes[packageName to userId] = processName
    }

    fun startActivity(intent: Intent, userId: Int) {
        val core = VirtualCore.get()
        val packageName = intent.component?.packageName ?: intent.`package`!!
        processes.getOrPut(packageName to userId) { core.getLaunchProcessName(packageName, userId) }
        core.context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        core.takeUiCallback(intent)?.onAppOpened(packageName, userId)
    }

    fun runningApps(): List<Pair<String, Int>> = processes.keys.toList()

    fun killAppByPkg(packageName: String, userId: Int) {
        processes.remove(packageName to userId)
    }

    companion object {
        private val manager = VActivityManager()
        fun get() = manager
    }
}
