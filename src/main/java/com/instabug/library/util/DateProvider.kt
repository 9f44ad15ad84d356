/*
 * Date helpers: the start of today from the SDK's clock, and pattern formatting in the US locale.
 */
package com.instabug.library.util

import java.util.Calendar
import java.util.Date

object DateProvider {
    /** Today, at its start in the device's time zone, so two times of one day are equal. */
    @JvmStatic
    fun currentDate(): Date = Calendar.getInstance().apply {
        // Takes the time from TimeUtils, then zeroes the time fields, so 14:35 becomes
        // 00:00:00.000 of the same day.
        timeInMillis = TimeUtils.currentTimeMillis()
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
}

object DateFormatter {
    @JvmStatic
    fun format(date: Date, pattern: String): String = java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(date)
}
