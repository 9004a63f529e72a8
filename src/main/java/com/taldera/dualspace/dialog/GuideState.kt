/*
 * Counts launches in preferences and gates the rating prompt: once three launches are counted and
 * no answer is recorded, shouldShowGrade is true.
 */
package com.taldera.dualspace.dialog

import com.taldera.dualspace.utils.PrefsHelper

/** When to ask for a rating: after some launches, and never again once answered. */
object GuideState {
    private const val LAUNCHES_BEFORE_GRADE = 3

    /**
     * Resets the count, restarting the wait.
     */
    fun onNewUser() = PrefsHelper.putInt("launch_count", 0)

    fun onAppLaunched() = PrefsHelper.putInt("launch_count", PrefsHelper.getInt("launch_count", 0) + 1)

    fun onGraded() = PrefsHelper.putBoolean("graded", true)

    fun shouldShowGrade() =
        !PrefsHelper.getBoolean("graded", false) && PrefsHelper.getInt("launch_count", 0) >= LAUNCHES_BEFORE_GRADE
}
