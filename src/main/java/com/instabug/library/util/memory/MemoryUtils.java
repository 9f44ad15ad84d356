package com.instabug.library.util.memory;

import android.app.ActivityManager;
import android.content.Context;

/** The device's memory state. */
public class MemoryUtils {

    /** Whether the system considers itself low on memory. */
    public static boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }
}
