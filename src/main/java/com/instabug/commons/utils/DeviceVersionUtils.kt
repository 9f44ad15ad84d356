/*
 * Compares the running API level with R; isSupported gives the same answer as isAtLeastR.
 */
package com.instabug.commons.utils

import android.os.Build

object DeviceVersionUtils {
    /** Android 11 (R) and later keep the reasons of past process exits. */
    @JvmStatic
    fun isAtLeastR(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    @JvmStatic
    fun isSupported(): Boolean = isAtLeastR()
}
