/*
 * Stores APM app flows and their key/value attributes in the SQLite tables apm_flow and
 * apm_flow_attribute, as the database-backed AppFlowHandler. Each public method opens the database
 * through the DatabaseManager, runs one SQL statement, and on any Throwable reports it through
 * reportError and returns a neutral value instead (0, -1L, null or an empty list). An active flow
 * is one with is_ended = 0 in a given app launch, and operations by flow name act on the newest
 * such row (highest id). Flows are inserted with no session, attributes are added to them, and
 * they are ended, moved into an APM session, trimmed and finally read back by session.
 */
package com.instabug.apm.appflow.handler

import android.content.ContentValues
import android.database.Cursor
import com.instabug.apm.appflow.model.AppFlow
import com.instabug.apm.appflow.model.AppFlowAttribute
import com.instabug.apm.appflow.model.AppFlowInsertionModel
import com.instabug.apm.logger.internal.APMLogger
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import com.instabug.library.internal.storage.cache.db.contract.apm.ApmAppFlowEntry
import com.instabug.library.internal.storage.cache.dbv2.joinToArgs
import com.instabug.library.map.Mapper
import com.instabug.library.parse.Parser

internal class AppFlowDatabaseHandler(
    private val databaseManager: DatabaseManager,
    private val logger: APMLogger,
    private val appFlowContentValuesMapper: Mapper<AppFlowInsertionModel, ContentValues>,
    private val attributeContentValuesMapper: Mapper<AppFlowAttribute, ContentValues>,
    private val parser: Parser<Cursor, List<AppFlow>>
) : AppFlowHandler {

    private fun getDatabase(): SQLiteDatabaseWrapper {
        return databaseManager.openDatabase()
    }

    /**
     * Appends the first column of every result row to list, so callers read the result from list;
     * the returned cursor has already been closed by use.
     */
    private fun queryStringColumn(
        list: MutableList<String>,
        query: String,
        selectionArgs: Array<String>
    ): Cursor? {
        getDatabase().rawQuery(query, selectionArgs).use { cursor ->
            if (cursor?.moveToFirst() == true) {
                do {
                    list.add(cursor.getString(0))
                } while (cursor.moveToNext())
            }
            return cursor
        }
    }

    /**
     * The records will be deleted if they belong to a dangling session (no session id) and either:
     * - Belong to a different app launch
     * - Have already ended
     * Otherwise, normal flows will be kept as to be added to the next session
     */
    override fun deleteDanglingFlows(
        launchId: String
    ) = try {
        // Returns the number of deleted rows. Example with launchId "L2": a row with no session
        // from launch "L1" is deleted, an ended row with no session from "L2" is deleted, and an
        // active row with no session from "L2" is kept.
        getDatabase().delete(
            "apm_flow",
            "apm_session_id IS NULL " +
                "AND (app_launch_id != ? " +
                "OR is_ended == 1)",
            arrayOf(launchId)
        )
    } catch (t: Throwable) {
        reportError(t, "drop dangling flows")
        0
    }

    override fun trimFlowsExcludingSession(sessionId: String, limit: Int): Int = try {
        // Keeps only the newest limit flows that are outside sessionId and deletes the rest; flows
        // of sessionId are untouched. The explicit IS NULL is needed because != never matches NULL
        // in SQL. Example: limit 2 and other-session ids 1 to 5 gives a subquery of {5, 4}, so ids
        // 1, 2 and 3 are deleted.
        getDatabase().delete(
            "apm_flow",
            "(apm_session_id != ? OR apm_session_id IS NULL) " +
                " AND id NOT IN (SELECT id " +
                "FROM apm_flow " +
                "WHERE (apm_session_id != ? OR apm_session_id IS NULL) " +
                "ORDER BY id DESC " +
                "LIMIT ?)",
            arrayOf(sessionId, sessionId, limit.toString())
        )
    } catch (t: Throwable) {
        reportError(t, "trim app flows")
        0
    }

    override fun trimFlowsForSession(sessionId: String, limit: Int): Int = try {
        // Same newest-limit trimming as trimFlowsExcludingSession, but inside the single session
        // sessionId.
        getDatabase().delete(
            "apm_flow",
            "apm_session_id = ? " +
                "AND id NOT IN " +
                "(SELECT id FROM apm_flow " +
                "WHERE apm_session_id = ? " +
                "ORDER BY id DESC LIMIT ?)",
            arrayOf(sessionId, sessionId, limit.toString())
        )
    } catch (t: Throwable) {
        reportError(t, "trim app flows")
        0
    }

    override fun migrateFlows(newSession: String, appLaunchId: String): Int = try {
        // Moves every active flow of the launch into newSession, including flows already tied to
        // an earlier session; ended flows keep their session. Returns the count of updated rows.
        getDatabase().update(
            "apm_flow",
            ContentValues().apply {
                put("apm_session_id", newSession)
            },
            "apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE",
            arrayOf(appLaunchId)
        )
    } catch (t: Throwable) {
        reportError(t, "migrate app flows")
        0
    }

    override fun setActiveFlowsCoreSessionId(
        coreSessionId: String,
        appLaunchId: String
    ): Int = try {
        val values = ContentValues().apply {
            put("first_core_session_id", coreSessionId)
        }

        // The IS NULL condition writes the core session id once per flow, so later calls never
        // overwrite the first value recorded.
        getDatabase().update(
            "apm_flow",
            values,
            "first_core_session_id IS NULL" +
                " AND apm_flow.app_launch_id = ?" +
                " AND apm_flow.is_ended = $ENDED_FALSE",
            arrayOf(appLaunchId)
        )
    } catch (t: Throwable) {
        reportError(t, "set active flows coreSessionId")
        0
    }

    override fun setActiveFlowsEndReason(
        endReason: Int,
        isBackground: Boolean?,
        appLaunchId: String
    ) = try {
        // Tags active flows with a reason but leaves is_ended at 0; endAbandonedFlows later ends
        // the flows carrying that reason.
        val values = ContentValues()
        values.put("end_reason", endReason)
        // When isBackground is null, the column is left out of the update, so stored background
        // states stay as they were.
        if (isBackground != null) {
            values.put("is_background", isBackground)
        }
        getDatabase().update(
            "apm_flow",
            values,
            "apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE",
            arrayOf(appLaunchId)
        )
    } catch (t: Throwable) {
        reportError(t, "set active app flows end reason")
        0
    }

    /**
     * Ends every active flow with this name in the launch, not only the newest one, and stores the
     * given duration in end_time_mu.
     */
    override fun endFlowWithDuration(name: String, duration: Long, appLaunchId: String) = try {
        val values = ContentValues()
        values.put("end_time_mu", duration)
        values.put("is_ended", true)
        getDatabase().update(
            "apm_flow",
            values,
            "apm_flow.name = ? " +
                "AND apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = 0",
            arrayOf(name, appLaunchId)
        )
    } catch (t: Throwable) {
        reportError(t, "end app flow with duration")
        0
    }

    override fun endFlowWithReason(
        name: String,
        endReason: Int,
        appLaunchId: String
    ) = try {
        // Like endFlowWithDuration, but it records an end reason instead of a duration, and it
        // also ends all matching active flows.
        val values = ContentValues()
        values.put("end_reason", endReason)
        values.put("is_ended", true)
        getDatabase().update(
            "apm_flow",
            values,
            "apm_flow.name = ? " +
                "AND apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE",
            arrayOf(name, appLaunchId)
        )
    } catch (t: Throwable) {
        reportError(t, "end app flow with reason")
        0
    }

    /**
     * Only active flows whose stored end_reason equals endReason are ended, which means those
     * tagged earlier by setActiveFlowsEndReason with the same value. Their end_reason is left
     * unchanged.
     */
    override fun endAbandonedFlows(appLaunchId: String, endReason: Int): Int = try {
        val values = ContentValues()
        values.put("is_ended", true)
        getDatabase().update(
            "apm_flow",
            values,
            "apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE " +
                "AND end_reason = ?",
            arrayOf(appLaunchId, endReason.toString())
        )
    } catch (t: Throwable) {
        reportError(t, "end abandoned active app flows")
        0
    }

    override fun setActiveFlowsBackground(
        isBackground: Boolean,
        appLaunchId: String
    ): Int = try {
        val values = ContentValues().apply {
            put("is_background", isBackground)
        }

        // The is_background != ? condition skips flows that are already in the requested state, so
        // the returned count covers only flows whose state actually changed.
        getDatabase().update(
            "apm_flow",
            values,
            "is_background != ? " +
                "AND apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE",
            arrayOf(
                isBackground.toSqlBoolean(),
                appLaunchId
            )
        )
    } catch (t: Throwable) {
        reportError(t, "set active flows background state")
        0
    }

    override fun addFlowAttribute(
        name: String,
        key: String,
        value: String,
        appLaunchId: String
    ): Long {
        // Returns -1L without touching the database when the launch has no active flow with this
        // name, or when the lookup failed.
        val flowId = findActiveFlowId(name, appLaunchId) ?: return -1L

        return try {
            val attribute = AppFlowAttribute(flowId, key, value)
            // Returns the new row id from insert. The code does not check whether the key already
            // exists on the flow.
            getDatabase().insert(
                "apm_flow_attribute",
                null,
                attributeContentValuesMapper.map(attribute)
            )
        } catch (t: Throwable) {
            reportError(t, "add app flow attribute")
            -1L
        }
    }

    override fun updateFlowAttribute(
        name: String,
        key: String,
        newValue: String,
        appLaunchId: String
    ): Int = try {
        val values = ContentValues()
        values.put("value", newValue)

        // The subquery selects only the newest active flow with this name, so an older active flow
        // with the same name keeps its value. Returns the number of attribute rows changed, 0 when
        // the key is absent.
        getDatabase().update(
            "apm_flow_attribute",
            values,
            "flow_id IN " +
                "(SELECT id " +
                "FROM apm_flow " +
                "WHERE apm_flow.name = ? " +
                "AND apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE " +
                "ORDER BY id DESC " +
                "LIMIT 1) " +
                "AND key = ?",
            arrayOf(name, appLaunchId, key)
        )
    } catch (t: Throwable) {
        reportError(t, "update app flow attribute")
        0
    }

    override fun removeFlowAttribute(
        name: String,
        key: String,
        appLaunchId: String
    ): Int = try {
        // Targets the same newest active flow as updateFlowAttribute and deletes only the
        // attribute with the matching key.
        getDatabase().delete(
            "apm_flow_attribute",
            "flow_id IN " +
                "(SELECT id " +
                "FROM apm_flow " +
                "WHERE apm_flow.name = ? " +
                "AND apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE " +
                "ORDER BY id DESC " +
                "LIMIT 1) " +
                "AND key = ?",
            arrayOf(name, appLaunchId, key)
        )
    } catch (t: Throwable) {
        reportError(t, "remove app flow attribute")
        0
    }

    override fun countFlowAttributes(name: String, appLaunchId: String): Int = try {
        // Counts the attributes of the newest active flow with this name.
        getDatabase().rawQuery(
            "SELECT COUNT(*) " +
                "FROM apm_flow_attribute " +
                "WHERE flow_id IN " +
                "(SELECT id " +
                "FROM apm_flow " +
                "WHERE apm_flow.name = ? " +
                "AND apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE " +
                "ORDER BY id DESC LIMIT 1)",
            arrayOf(name, appLaunchId)
        )?.use {
            if (it.moveToFirst()) {
                // This return leaves countFlowAttributes itself, not just the use block; a missing
                // row, a null cursor or an error all give 0.
                return it.getInt(0)
            }
            0
        } ?: 0
    } catch (t: Throwable) {
        reportError(t, "getting attribute count")
        0
    }

    override fun insertAppFlow(insertionModel: AppFlowInsertionModel): Long {
        return try {
            // The injected mapper turns the insertion model into column values. The row id is
            // returned, and -1L when an exception occurs.
            getDatabase().insert(
                "apm_flow",
                null,
                appFlowContentValuesMapper.map(insertionModel)
            )
        } catch (t: Throwable) {
            reportError(t, "insert new app flow")
            -1L
        }
    }

    override fun retrieveFlowsBySession(sessionId: String): List<AppFlow> = try {
        // The LEFT JOIN produces one row per attribute, plus a single row with null key and value
        // for a flow with no attributes. Ordering by apm_flow.id keeps each flow's rows next to
        // each other for the parser.
        getDatabase().rawQuery(
            "SELECT apm_flow.*, " +
                "apm_flow_attribute.key, " +
                "apm_flow_attribute.value " +
                "FROM apm_flow " +
                "LEFT JOIN apm_flow_attribute ON " +
                "apm_flow_attribute.flow_id " +
                "= apm_flow.id " +
                "WHERE apm_flow.apm_session_id " +
                "= ? " +
                "ORDER BY apm_flow.id",
            arrayOf(sessionId)
        ).use {
            parser.parse(it)
        }
    } catch (t: Throwable) {
        reportError(t, "retrieve app flows")
        emptyList()
    }

    override fun countFlowsBySession(sessionId: String): Int = try {
        // Same single-value COUNT(*) pattern as countFlowAttributes, with 0 for a missing row, a
        // null cursor or an error.
        getDatabase().rawQuery(
            "SELECT COUNT(*) FROM apm_flow " +
                "WHERE apm_session_id = ?",
            arrayOf(sessionId)
        )?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
            0
        } ?: 0
    } catch (t: Throwable) {
        reportError(t, "get app flows count")
        0
    }

    /**
     * Returns the given core session ids whose APM session still holds an active flow from this
     * launch. If an error occurs, the list keeps whatever was added before it.
     */
    override fun getUnreadyCoreSessionIds(sessionIds: List<String>, launchId: String) =
        mutableListOf<String>().apply {
            try {
                val query = buildUnreadySessionQuery(sessionIds)
                // Argument order follows the placeholders: the session ids fill the IN list first,
                // then launchId, then "V3" for core_session_version.
                queryStringColumn(
                    this,
                    query,
                    sessionIds.toTypedArray<String>() +
                        arrayOf(launchId, "V3")
                )
            } catch (t: Throwable) {
                reportError(t, "get unready core session ids")
            }
        }

    /**
     * joinToArgs supplies the IN clause for sessionIds; DISTINCT returns each core session id
     * once, even when it has several active flows.
     */
    private fun buildUnreadySessionQuery(sessionIds: List<String>): String {
        return "SELECT DISTINCT apm_session_table.core_session_id " +
            "FROM apm_session_table " +
            "INNER JOIN apm_flow " +
            "ON apm_flow.apm_session_id " +
            "= apm_session_table.session_id " +
            "WHERE apm_session_table.core_session_id IN " +
            sessionIds.joinToArgs() +
            " AND apm_flow.app_launch_id = ? " +
            "AND apm_flow.is_ended = $ENDED_FALSE " +
            "AND apm_session_table.core_session_version = ? "
    }

    // SQLite stores booleans as 1 / 0
    private fun Boolean.toSqlBoolean(): String = if (this) "1" else "0"

    /**
     * Picks the newest active flow by id. It gives null when there is no match or the query fails,
     * including when getColumnIndexOrThrow throws.
     */
    private fun findActiveFlowId(name: String, appLaunchId: String): Long? = try {
        getDatabase().rawQuery(
            "SELECT id " +
                "FROM apm_flow " +
                "WHERE apm_flow.name = ? " +
                "AND apm_flow.app_launch_id = ? " +
                "AND apm_flow.is_ended = $ENDED_FALSE " +
                "ORDER BY id DESC LIMIT 1",
            arrayOf(name, appLaunchId)
        )?.use {
            if (it.moveToFirst()) it.getLong(it.getColumnIndexOrThrow("id")) else null
        }
    } catch (t: Throwable) {
        reportError(t, "get app flow by name")
        null
    }

    override fun clear() {
        try {
            // Runs the statement defined as DELETE_ALL in the table contract; a failure is only
            // reported.
            getDatabase().execSQL(ApmAppFlowEntry.DELETE_ALL)
        } catch (t: Throwable) {
            reportError(t, "clear app flows")
        }
    }

    /**
     * Logs the error and also sends it as a non-fatal diagnostic; nothing is rethrown, so callers
     * rely only on the fallback return values.
     */
    private fun reportError(t: Throwable, details: String?) {
        val message = "APM app flow database error ${details?.let { ": $it" }}"
        logger.error(message, t)
        IBGDiagnostics.reportNonFatal(t, message)
    }

    companion object {
        /**
         * Active flows store is_ended as 0. This constant is written straight into the SQL text
         * rather than bound as an argument.
         */
        private const val ENDED_FALSE = 0
    }
}
