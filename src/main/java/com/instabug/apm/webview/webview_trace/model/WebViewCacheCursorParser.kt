/*
 * Reads every remaining row of a query cursor into WebViewCacheModel items, looking up each column
 * by name. A null cursor yields null, and a cursor with no remaining rows yields an empty list.
 * The column names match those written by WebViewCacheContentValuesMapper, except ui_trace_id,
 * which is never read back.
 */
package com.instabug.apm.webview.webview_trace.model

import android.database.Cursor
import com.instabug.library.parse.Parser

internal class WebViewCacheCursorParser : Parser<Cursor?, List<WebViewCacheModel>?> {

    override fun parse(cursor: Cursor?): List<WebViewCacheModel>? {
        return cursor?.let {
            val cacheModels = mutableListOf<WebViewCacheModel>()
            // moveToNext starts from the cursor's current position, so rows already passed are
            // skipped. The cursor is not closed here.
            while (it.moveToNext()) {
                val cacheItem = readCacheModel(it)
                cacheModels.add(cacheItem)
            }
            cacheModels
        }
    }

    private fun readCacheModel(it: Cursor): WebViewCacheModel {
        val url = it.getRequiredString("url")
        val startTimestampMicro = it.getRequiredLong("start_timestamp_micro")
        val durationMicro = it.getRequiredLong("duration_micro")
        val isFullScreen = it.getRequiredBoolean("is_full_screen")
        val vitalsJson = it.getNullableString("vitals_json")
        return WebViewCacheModel(
            url,
            startTimestampMicro,
            durationMicro,
            isFullScreen,
            vitalsJson
        )
    }


    private fun Cursor.getRequiredLong(columnName: String): Long {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing from
        // the result set.
        return getLong(getColumnIndexOrThrow(columnName))
    }

    private fun Cursor.getNullableString(columnName: String): String? {
        return getString(getColumnIndexOrThrow(columnName))
    }

    private fun Cursor.getRequiredString(columnName: String): String {
        return getString(getColumnIndexOrThrow(columnName))
    }

    private fun Cursor.getRequiredBoolean(columnName: String): Boolean {
        // Any stored integer other than 1, including 0 or 2, reads as false.
        return getInt(getColumnIndexOrThrow(columnName)) == 1
    }

}
