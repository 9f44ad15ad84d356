/*
 * Records the newest migrated exit-record timestamp and only ever moves it forward. For example,
 * with 700 stored, [300, 900] stores 900 while [200] changes nothing; an empty list returns at
 * once, and a never-written value reads as 0.
 */
package com.instabug.anr.cache

import android.content.Context

/**
 * Keeps the time of the newest ANR exit record already migrated (in the "instabug_anr"
 * preferences), so that no exit record is migrated twice.
 */
internal class MigratedTimeStampsHandler {
    fun handle(context: Context, timestamps: List<Long>) {
        val newest = timestamps.maxOrNull() ?: return
        if (newest > lastMigrated(context)) preferences(context).edit().putLong(KEY_LAST_MIGRATED, newest).apply()
    }

    fun lastMigrated(context: Context): Long = preferences(context).getLong(KEY_LAST_MIGRATED, 0L)

    private fun preferences(context: Context) = context.getSharedPreferences("instabug_anr", Context.MODE_PRIVATE)

    private companion object {
        const val KEY_LAST_MIGRATED = "anr_last_migrated_exit"
    }
}
