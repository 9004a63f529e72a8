// Stand-in for the virtualization engine's crash hook: the engine hands a clone's uncaught exception here.
package com.welen.virtual.client.core

interface CrashHandler {
    fun handleUncaughtException(thread: Thread, e: Throwable)
}
