// Stand-in for the virtualization engine's activity-thread hook: it only keeps whether it is in place.
package com.welen.virtual.client.hook.proxies.am

class HCallbackStub private constructor() {
    private var injected = false
    val isEnvBad get() = !injected

    fun inject() {
        injected = true
    }

    companion object {
        private val stub = HCallbackStub()
        fun getDefault() = stub
    }
}
