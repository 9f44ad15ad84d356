/*
 * Keeps running per-session totals, one row per session. Each increment reads the stored value,
 * adds to it and writes it back, creating the row on first use. Each reset zeroes a pair of
 * columns across every row. Compose spans and WebView traces each own a total column and a dropped
 * column.
 */
package com.instabug.apm.cache.handler.session

import android.content.ContentValues
import com.instabug.library.internal.storage.cache.db.DatabaseManager

/** Per-session counts of compose spans and WebView traces, kept in `apm_session_table`. */
class SessionMetaDataCacheHandler(private val databaseManager: DatabaseManager) {
    /**
     * Synchronized so two increments for one session cannot both read the same old total. For
     * example, a stored 5 plus a count of 3 writes 8. When the update touches no row, the session
     * has none yet, so the values are inserted with session_id added; getCount gave 0, so the
     * inserted total is just count.
     */
    @Synchronized
    private fun add(sessionId: String, column: String, count: Int) {
        val database = databaseManager.openDatabase()
        val values = ContentValues().apply { put(column, getCount(sessionId, column) + count) }
        if (database.update("apm_session_table", values, "session_id = ?", arrayOf(sessionId)) == 0) {
            database.insert("apm_session_table", null, values.apply { put("session_id", sessionId) })
        }
    }

    /**
     * There is no WHERE clause, so every session's row is zeroed. For the compose pair this runs
     * "compose_spans_total = 0, compose_spans_dropped = 0".
     */
    private fun reset(vararg columns: String) {
        databaseManager.openDatabase().execSQL("UPDATE apm_session_table SET " + columns.joinToString { "$it = 0" })
    }

    /**
     * Gives 0 both when the query returns null and when the session has no row.
     */
    fun getCount(sessionId: String, column: String): Int =
        databaseManager.openDatabase().rawQuery("SELECT $column FROM apm_session_table WHERE session_id = ?", arrayOf(sessionId))
            ?.use { if (it.moveToFirst()) it.getInt(0) else 0 } ?: 0

    fun incrementComposeSpansCount(sessionId: String, count: Int) = add(sessionId, "compose_spans_total", count)
    fun incrementComposeSpansDroppedCount(sessionId: String, count: Int) = add(sessionId, "compose_spans_dropped", count)
    fun resetComposeSpansCounts() = reset("compose_spans_total", "compose_spans_dropped")
    fun addToWebViewsTotalCount(sessionId: String, count: Int) = add(sessionId, "web_views_total", count)
    fun addToWebViewsDroppedCount(sessionId: String, count: Int) = add(sessionId, "web_views_dropped", count)
    fun resetWebViewsCounts() = reset("web_views_total", "web_views_dropped")
}
