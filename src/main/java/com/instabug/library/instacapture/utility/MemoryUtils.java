/*
 * Reads the system-wide available memory from ActivityManager.MemoryInfo. This is the device's
 * free memory, not the app's heap limit.
 */
package com.instabug.library.instacapture.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

/** Memory at hand for a capture's bitmap. */
public class MemoryUtils {

    /** The memory, in bytes, that the system has available. */
    public static long getFreeMemory(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}
