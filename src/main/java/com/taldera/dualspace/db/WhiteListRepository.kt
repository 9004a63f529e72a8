/*
 * Derives white-list rows and free user ids from the stored clones; each call reads the database
 * anew.
 */
package com.taldera.dualspace.db

import com.taldera.dualspace.model.WhiteListItem

object WhiteListRepository {
    /** One row per cloned package, placeholders left out. */
    fun loadWhiteList(): List<WhiteListItem> =
        AppDatabase.loadAll().filter { !it.needInstall }.distinctBy { it.packageName }.map { WhiteListItem(it) }

    /** The lowest user id that no clone of the package has: 0 for its first clone. */
    fun findUserId(packageName: String): Int {
        val taken = AppDatabase.userIds(packageName)
        var userId = 0
        // With ids 0, 1 and 3 taken the loop stops at 2.
        while (userId in taken) userId++
        return userId
    }

    /** userId when a clone of the package is stored for it, else -1. */
    fun checkUserId(packageName: String, userId: Int): Int =
        if (userId in AppDatabase.userIds(packageName)) userId else -1
}
