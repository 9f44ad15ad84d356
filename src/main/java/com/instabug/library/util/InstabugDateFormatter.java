/*
 * Formats a chat message's timestamp for display, turning seconds into the milliseconds that
 * Android's date utilities expect.
 */
package com.instabug.library.util;

import android.content.Context;
import android.text.format.DateUtils;

public class InstabugDateFormatter {
    /**
     * A message's time (seconds since the epoch) as the chat shows it: the time of day for today,
     * else the date.
     */
    public static String formatMessageDate(Context context, long seconds) {
        long millis = seconds * 1000L;
        // Whether it is today depends on the device's time zone; other days show an abbreviated
        // month and no time.
        int flags = DateUtils.isToday(millis) ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        return DateUtils.formatDateTime(context, millis, flags);
    }
}
