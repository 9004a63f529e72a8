/*
 * Wraps the virtual container's calls for installing, uninstalling and launching packages and for
 * starting their processes, all through the VirtualCore, VActivityManager and VUserManager
 * singletons. The object keeps no state of its own. assignUser and isInstalledForUser ask
 * WhiteListRepository about a package's user id, and they create that virtual user on demand
 * before it is used.
 */
package com.taldera.dualspace.business

import android.content.Intent
import android.content.pm.PackageManager

import com.taldera.dualspace.App
import com.taldera.dualspace.db.WhiteListRepository
import com.crashlytics.android.Crashlytics
import com.welen.virtual.client.core.VirtualCore
import com.welen.virtual.client.ipc.VActivityManager
import com.welen.virtual.os.VUserManager
import com.welen.virtual.remote.InstallResult

object AppInstaller {

	fun installApp(apkPath: String): InstallResult {
		return VirtualCore.get().installPackage(apkPath, 36)
	}

	fun isAppInstalled(packageName: String): Boolean {
		return VirtualCore.get().isAppInstalled(packageName)
	}

	fun installAppAsUser(userId: Int, packageName: String): Boolean {
		return VirtualCore.get().installPackageAsUser(userId, packageName)
	}

	fun uninstallAppAsUser(packageName: String, userId: Int): Boolean {
		return VirtualCore.get().uninstallPackageAsUser(packageName, userId)
	}

	fun uninstallApp(packageName: String): Boolean {
		return VirtualCore.get().uninstallPackage(packageName)
	}

	/**
	 * Returns false, and logs the package name, when the container gives no launch intent for this
	 * user; otherwise the callback is registered against the intent before the activity is
	 * started.
	 */
	fun launchApp(packageName: String, userId: Int, callback: VirtualCore.UiCallback): Boolean {
		val launchIntent: Intent? = VirtualCore.get().getLaunchIntent(packageName, userId)
		return if (launchIntent != null) {
			VirtualCore.get().setUiCallback(launchIntent, callback)
			VActivityManager.get().startActivity(launchIntent, userId)
			true
		} else {
			Crashlytics.log(android.util.Log.INFO, "cpx", packageName + " has't preloadApplication intent.")
			false
		}
	}

	/**
	 * A user id of 0 from the whitelist skips both user creation and installation. Any other id
	 * gets its virtual user created if it is missing and then gets the package installed for it.
	 * The id is returned whatever the install result was.
	 */
	fun assignUser(packageName: String): Int {
		val userId = WhiteListRepository.findUserId(packageName)
		if (userId != 0) {
			if (VUserManager.get().getUserInfo(userId) == null) {
				VUserManager.get().createUserByUserId("user" + userId, userId, 19)
			}
			installAppAsUser(userId, packageName)
		}
		return userId
	}

	fun initProcess(packageName: String, userId: Int) {
		VActivityManager.get()
				.initProcess(packageName, VirtualCore.get().getLaunchProcessName(packageName, userId), userId)
	}

	/**
	 * The package must exist on the host first: getPackageInfo throws NameNotFoundException
	 * otherwise, and that is logged and answered with false. A whitelist check of -1 also gives
	 * false, and any other answer creates the missing user and gives true.
	 */
	fun isInstalledForUser(packageName: String, userId: Int): Boolean {
		val pm = App.instance.packageManager
		return try {
			pm.getPackageInfo(packageName, 0)
			when {
				WhiteListRepository.checkUserId(packageName, userId) == -1 -> false
				else -> {
					if (VUserManager.get().getUserInfo(userId) == null) {
						VUserManager.get().createUserByUserId("user" + userId, userId, 19)
					}

					true
				}
			}
		} catch (e: PackageManager.NameNotFoundException) {
			Crashlytics.logException(e)
			false
		}

	}

}
