/*
 * Answers two app queries from a Context: which package installed the app, and whether its process
 * runs in the foreground. The installer lookup picks an API by OS version and falls back to the
 * older one on any error; a null context or missing service yields null or false.
 */
package com.instabug.library.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object AppUtils {

    @SuppressLint("NewApi")
    @JvmStatic
    fun getInstallerPackageName(context: Context?): String? {

        return context?.packageManager?.let { packageManager ->
            when {
                DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.R -> {
                    getPostAndroidRInstallerPackage(packageManager, context)
                }
                else -> {
                    getPreAndroidRInstallerPackage(packageManager, context)
                }
            }
        }
    }

    private fun getPostAndroidRInstallerPackage(packageManager: PackageManager, context: Context): String? {

        return try {
            // On Android R and later this reads the install source; any throwable, such as the
            // package not being found, falls back to the older lookup below.
            packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } catch (t: Throwable) {
            getPreAndroidRInstallerPackage(packageManager, context)
        }
    }

    private fun getPreAndroidRInstallerPackage(packageManager: PackageManager, context: Context): String? {

        return packageManager.getInstallerPackageName(context.applicationContext.packageName)
    }

    @JvmStatic
    fun isAppForeground(context: Context?): Boolean {

        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        return activityManager?.let { am ->
            val packageName = context?.packageName

            val runningProcesses = am.runningAppProcesses

            if (runningProcesses.isNullOrEmpty()) {
                // This return, like those below it, leaves isAppForeground itself because let is
                // inline, so the elvis false only covers a missing ActivityManager.
                return false
            }
            // 100 is the foreground importance level
            for (processInfo in runningProcesses) {
                if (processInfo.importance == 100 && processInfo.processName == packageName) {
                    return true
                }
            }

            return false
        } ?: false
    }
}
