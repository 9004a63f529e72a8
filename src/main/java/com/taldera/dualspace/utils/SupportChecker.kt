/*
 * Reports whether the virtual engine failed to start on this device.
 */
package com.taldera.dualspace.utils

import com.welen.virtual.client.core.VirtualCore

object SupportChecker {
    /** True when this device is not supported: the virtual engine could not start here. */
    fun check() = !VirtualCore.get().isStartup
}
