/*
 * Reads the OS API level and the app's own version for reports.
 */
package com.instabug.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceStateProvider {

    private DeviceStateProvider() {
    }

    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The app's version as "name (code)", or "Unknown app version". */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The versionName followed by the long version code in parentheses; for example, name
            // 1.2 and code 34 give "1.2 (34)".
            return info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // A missing package or any runtime failure gives the fixed fallback instead of
            // throwing.
            return "Unknown app version";
        }
    }
}
