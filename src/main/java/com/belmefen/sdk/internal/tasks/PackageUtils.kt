/*
 * Looks up this app's own PackageInfo and returns null if the package is not found.
 */
package com.belmefen.sdk.internal.tasks

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.belmefen.sdk.internal.notification.BuildUtils

fun Context.getPackageInfo2(): PackageInfo? = try {
    // The PackageInfoFlags overload exists only from Android 13 on, so older releases use the
    // int-flags form.
    if (BuildUtils.isAndroid13OrLater()) {
        packageManager.getPackageInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(0L)
        )
    } else {
        packageManager.getPackageInfo(packageName, 0)
    }
} catch (ex: PackageManager.NameNotFoundException) {
    if (BuildUtils.DEBUG) {
        Log.d("Marigold", "Unable to retrieve package info for package $packageName: ${ex.localizedMessage}")
    }
    null
}
