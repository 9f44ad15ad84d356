/*
 * Flattens a cached WebView trace and its owning UI trace id into ContentValues keyed by column
 * name, ready for a database insert.
 */
package com.instabug.apm.webview.webview_trace.model

import android.content.ContentValues
import com.instabug.library.map.Mapper

internal class WebViewCacheContentValuesMapper : Mapper<Pair<WebViewCacheModel, Long>, ContentValues> {

    override fun map(from: Pair<WebViewCacheModel, Long>): ContentValues {
        return toContentValues(from)
    }

    fun toContentValues(
        from: Pair<WebViewCacheModel, Long>,
    ): ContentValues {
        val values = ContentValues()
        values.put("url", from.first.url)
        values.put("start_timestamp_micro", from.first.startTimeStampMicro)
        values.put("duration_micro", from.first.durationMicro)
        // A null vitals string is stored as a null column value.
        values.put("vitals_json", from.first.vitalsJsonObject)
        // SQLite stores this Boolean as 1 or 0, which matches the parser's == 1 check.
        values.put("is_full_screen", from.first.isFulScreen)
        // The UI trace id comes from the pair's second element, not from the model.
        values.put("ui_trace_id", from.second)
        return values
    }
}
