/*
 * Queues all background work from both entry points onto one shared worker thread.
 */
package com.taldera.dualspace.utils

import java.util.concurrent.Executors

/**
 * Runs work off the main thread on one worker, in the order it was given, so that store writes
 * never overtake each other; every task is ordered so, whatever `ordered` says.
 */
object TaskRunner {
    private val worker = Executors.newSingleThreadExecutor()

    fun execute(ordered: Boolean = true, task: Runnable) {
        worker.execute(task)
    }

    /**
     * Uses the same queue as execute, so an async task waits behind every task queued before it.
     */
    fun runAsync(task: Runnable) {
        worker.execute(task)
    }
}
