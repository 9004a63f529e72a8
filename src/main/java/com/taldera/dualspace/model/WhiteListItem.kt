/*
 * Read-only view of one clone's icon path, name and package.
 */
package com.taldera.dualspace.model

/** One cloned package in the clear white list. */
class WhiteListItem(private val app: AppItem) {
    fun iconPath() = app.iconPath

    fun name() = app.name

    fun packageName() = app.packageName
}
