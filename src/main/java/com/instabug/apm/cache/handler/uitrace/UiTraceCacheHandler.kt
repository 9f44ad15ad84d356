/*
 * Writes each screen-loading measure as a row keyed by its UI trace, with the stage metrics
 * flattened into one JSON text column. getDuration stores first and hands back the duration only
 * when the insert result is not -1, and clearCache empties the table.
 */
package com.instabug.apm.cache.handler.uitrace

import android.content.ContentValues
import com.instabug.apm.cache.model.ScreenLoadingCacheEntry
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import org.json.JSONObject

/** Stores the screen-loading measure of a UI trace in `apm_screen_loading`. */
class UiTraceCacheHandler(private val databaseManager: DatabaseManager) {
    fun cacheScreenLoading(entry: ScreenLoadingCacheEntry, uiTraceId: Long): Long =
        databaseManager.openDatabase().insert("apm_screen_loading", null, ContentValues().apply {
            put("ui_trace_id", uiTraceId)
            put("start_time_mu", entry.startTime)
            put("duration_mu", entry.duration)
            // Null metrics leave the column null; otherwise the map is written as a JSON object
            // string.
            put("metrics", entry.metrics?.let { JSONObject(it as Map<*, *>).toString() })
        })

    /** Stores the entry and returns its duration, or null when it could not be stored. */
    fun getDuration(entry: ScreenLoadingCacheEntry, uiTraceId: Long): Long? =
        entry.duration.takeIf { cacheScreenLoading(entry, uiTraceId) != -1L }

    /**
     * Removes every row, whatever trace it belongs to.
     */
    fun clearCache() {
        databaseManager.openDatabase().delete("apm_screen_loading", null, null)
    }
}
