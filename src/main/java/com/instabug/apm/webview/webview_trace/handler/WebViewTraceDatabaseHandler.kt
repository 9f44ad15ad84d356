/*
 * Stores web view trace rows in apm_web_view_trace, keyed to UI traces by ui_trace_id, and
 * converts models with the injected mapper and parser. Every query, insert and delete runs inside
 * runCatching, so a failure there is logged, reported as a non-fatal, and turned into a fallback
 * result of null, -1, 0 or nothing. Session lookups and session-scoped pruning read the
 * apm_ui_traces table.
 */
package com.instabug.apm.webview.webview_trace.handler

import android.content.ContentValues
import android.database.Cursor
import com.instabug.apm.logger.internal.APMLogger
import com.instabug.apm.webview.webview_trace.model.WebViewCacheContentValuesMapper
import com.instabug.apm.webview.webview_trace.model.WebViewCacheCursorParser
import com.instabug.apm.webview.webview_trace.model.WebViewCacheModel
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import com.instabug.library.map.Mapper
import com.instabug.library.parse.Parser

@Suppress("TooManyFunctions")
internal class WebViewTraceDatabaseHandler(
    private val databaseManager: DatabaseManager,
    private val logger: APMLogger,
    private val contentValuesMapper: Mapper<Pair<WebViewCacheModel, Long>, ContentValues> =
        WebViewCacheContentValuesMapper(),
    private val cursorParser: Parser<Cursor?, List<WebViewCacheModel>?> =
        WebViewCacheCursorParser()
) : WebViewTraceStore {

    /**
     * Closes the cursor after reading and returns the first row's session_id, or null when there
     * are no rows or the column is absent.
     */
    private fun Cursor.readSessionId(): String? = use {
        var sessionId: String? = null
        if (moveToFirst()) {
            val sessionIndex = getColumnIndex("session_id")
            if (sessionIndex >= 0) {
                sessionId = getString(sessionIndex)
            }
        }
        sessionId
    }

    private val database: SQLiteDatabaseWrapper
        get() = databaseManager.openDatabase()

    /**
     * The cursor is closed after parsing; a query that throws yields null rather than an empty
     * list.
     */
    override fun getTraces(uiTraceId: Long): List<WebViewCacheModel>? = database.runCatching {
        query(
            "apm_web_view_trace",
            null,
            "ui_trace_id = ?",
            arrayOf(uiTraceId.toString()),
            null,
            null,
            null
        ).use(cursorParser::parse)
    }.onFailure(::logError).getOrNull()

    override fun getSessionId(traceId: Long): String? = database.runCatching {
        query(
            "apm_ui_traces",
            arrayOf("session_id"),
            "id = ?",
            arrayOf(traceId.toString()),
            null,
            null,
            null
        )?.readSessionId()
    }.onFailure(::logError).getOrNull()

    /**
     * Returns the new row id, or -1 when the insert throws.
     */
    override fun insertTrace(webViewModel: WebViewCacheModel, uiTraceId: Long) = database.runCatching {
        insert("apm_web_view_trace", null, contentValuesMapper.map(webViewModel to uiTraceId))
    }.onFailure(::logError).getOrDefault(-1L)

    /**
     * Keeps the limit rows with the highest ids and deletes the rest; for example, 120 rows with a
     * limit of 100 lose the 20 rows with the lowest ids.
     */
    override fun deleteOldTraces(limit: Int): Int = database.runCatching {
        database.delete(
            "apm_web_view_trace",
            "id NOT IN (SELECT id FROM apm_web_view_trace ORDER BY id DESC  LIMIT ?)",
            arrayOf(limit.toString())
        )
    }.onFailure(::logError).getOrDefault(0)

    override fun clearAll() {
        database.runCatching {
            delete("apm_web_view_trace", null, null)
        }.onFailure(::logError)
    }

    /**
     * Same pruning scoped to one session: only that session's rows can be deleted, and the newest
     * limit of them survive; the session id is bound twice, once for each subquery.
     */
    override fun deleteSessionTraces(sessionId: String, limit: Int): Int = database.runCatching {
        database.delete(
            "apm_web_view_trace",
            "ui_trace_id IN (SELECT id FROM apm_ui_traces WHERE session_id = ? ) " +
                "AND id NOT IN (SELECT apm_web_view_trace.id FROM apm_web_view_trace " +
                "INNER JOIN apm_ui_traces " +
                "ON apm_web_view_trace.ui_trace_id = apm_ui_traces.id " +
                "WHERE apm_ui_traces.session_id = ? " +
                "ORDER BY apm_web_view_trace.id DESC  LIMIT ?)",
            arrayOf(sessionId, sessionId, limit.toString())
        )
    }.onFailure(::logError).getOrDefault(0)

    /**
     * Shared failure handler that logs the throwable and reports it as a non-fatal.
     */
    private fun logError(throwable: Throwable) {
        logger.error("APM WebViewTraces Database error", throwable)
        IBGDiagnostics.reportNonFatal(throwable, "APM WebViewTraces Database error")
    }
}
