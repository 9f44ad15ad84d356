/*
 * Exposes the device's SDK level as one static call usable from Java.
 */
package com.instabug.library

import android.os.Build

/** The device's build fields, read in one place. */
object BuildFieldsProvider {
    @JvmStatic
    fun provideBuildVersion(): Int = Build.VERSION.SDK_INT
}
