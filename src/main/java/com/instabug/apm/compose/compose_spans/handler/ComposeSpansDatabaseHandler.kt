/*
 * Stores Compose spans in the "apm_compose_spans" table. A mapper turns a span and its session id
 * into ContentValues, and a parser turns query cursors back into models. Each operation runs
 * inside runCatching. A failure is logged, reported as a non-fatal and replaced by a fallback: -1
 * for insert, null for the query, and 0 for the session trim. Trimming keeps the newest rows by
 * descending span_id, either within one session or across the whole table.
 */
package com.instabug.apm.compose.compose_spans.handler

import android.content.ContentValues
import android.database.Cursor
import com.instabug.apm.compose.compose_spans.model.ComposeSpansCacheModel
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import com.instabug.library.map.Mapper
import com.instabug.library.parse.Parser
import kotlin.Pair

internal class ComposeSpansDatabaseHandler(
    private val databaseManager: DatabaseManager,
    private val modelContentValuesMapper: Mapper<Pair<ComposeSpansCacheModel, String>, ContentValues?>,
    private val cursorParser: Parser<Cursor?, List<ComposeSpansCacheModel>?>,
    private val logger: APMLogger2,
) : ComposeSpansCacheHandler {

    /**
     * Called at the start of every operation, so each one goes through
     * databaseManager.openDatabase().
     */
    private fun getDatabase(): SQLiteDatabaseWrapper = databaseManager.openDatabase()

    override fun insertSpan(spanModel: ComposeSpansCacheModel, sessionId: String): Long {
        return runCatching {
            // Returns the new row id. The -1 fallback is the value ComposeSpansManager treats as a
            // failed insert.
            getDatabase().insert(
                "apm_compose_spans",
                null,
                modelContentValuesMapper.map(Pair(spanModel, sessionId))
            )
        }.onFailure {
            reportDatabaseError(it)
        }.getOrDefault(-1L)
    }

    override fun getSessionSpans(sessionId: String): List<ComposeSpansCacheModel>? {
        // use closes the cursor after parsing. A thrown error and a null result from the parser
        // both reach the caller as null.
        return runCatching {
            getDatabase().query(
                /* table = */ "apm_compose_spans",
                /* columns = */ null,
                /* selection = */ "session_id = ?",
                /* selectionArgs = */ arrayOf(sessionId),
                /* groupBy = */ null,
                /* having = */ null,
                /* orderBy = */ null
            ).use { cursor ->
                cursorParser.parse(cursor)
            }
        }.onFailure {
            reportDatabaseError(it)
        }.getOrNull()
    }

    override fun trimSessionSpans(sessionId: String, limit: Int): Int {
        return runCatching {
            // Example: a session holds span_ids 1 to 5 and the limit is 3. The subquery keeps 5, 4
            // and 3, so rows 1 and 2 are deleted and 2 is returned. Rows of other sessions are
            // never touched.
            getDatabase().delete(
                "apm_compose_spans",
                "session_id = ? AND span_id NOT IN (SELECT span_id FROM apm_compose_spans WHERE session_id = ? ORDER BY span_id DESC  LIMIT ?)",
                arrayOf(sessionId, sessionId, limit.toString())
            )
        }.onFailure {
            reportDatabaseError(it)
        }.getOrDefault(0)
    }

    override fun trimSpans(limit: Int) {
        runCatching {
            // Same newest-first rule applied to the whole table regardless of session; the deleted
            // count is discarded.
            getDatabase().delete(
                "apm_compose_spans",
                "span_id NOT IN (SELECT span_id FROM apm_compose_spans ORDER BY span_id DESC  LIMIT ?)",
                arrayOf(limit.toString())
            )
        }.onFailure {
            reportDatabaseError(it)
        }
    }

    override fun deleteAll() {
        runCatching {
            // A null where clause deletes every row in the table.
            getDatabase().delete(
                "apm_compose_spans",
                null,
                null
            )
        }.onFailure {
            reportDatabaseError(it)
        }
    }

    private fun reportDatabaseError(throwable: Throwable) {
        logger.e("ComposeSpans Database error", throwable)
        IBGDiagnostics.reportNonFatal(throwable, "ComposeSpans Database error")
    }
}
