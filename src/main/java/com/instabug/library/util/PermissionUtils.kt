/*
 * Checks whether the app holds a runtime permission; @JvmStatic lets Java call it as a static
 * method.
 */
package com.instabug.library.util

import android.content.Context
import android.content.pm.PackageManager

object PermissionUtils {
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
