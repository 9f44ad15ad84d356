/*
 * Reads the system's low-memory flag through the activity manager.
 */
package com.instabug.library.util.memory;

import android.app.ActivityManager;
import android.content.Context;

/** The device's memory state, as the activity manager reports it. */
public final class MemoryUtils {

    private MemoryUtils() {
    }

    /** Whether the system considers itself low on memory. */
    public static boolean isLowMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, the answer is false, not an error.
        if (manager == null) return false;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Fills the passed MemoryInfo in place; lowMemory is only meaningful after this call.
        manager.getMemoryInfo(info);
        return info.lowMemory;
    }
}
