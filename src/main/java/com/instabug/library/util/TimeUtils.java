/*
 * Reads the wall clock through one method and checks elapsed spans against it.
 */
package com.instabug.library.util;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Whether the given span in milliseconds has passed since the given time in milliseconds. */
    public static boolean hasXHoursPassed(long since, long spanMillis) {
        // The check is inclusive: with since 1000, span 500 and now 1500, the result is true.
        return currentTimeMillis() - since >= spanMillis;
    }
}
