package com.instabug.library.diagnostics.diagnostics_db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.cache.dbv2.IBGContentValues
import com.instabug.library.internal.storage.cache.dbv2.IBGCursor
import com.instabug.library.internal.storage.cache.dbv2.IBGWhereArg
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider

/**
 * Wrapper class for the [android.database.sqlite.SQLiteDatabase]
 *
 * Returnable operations are run on the diagnostics database executor.
 */
internal class DiagnosticsDatabase private constructor() {
    private var database: SQLiteDatabase? = null

    @Synchronized
    private fun isOpen(): Boolean =
        database != null && database!!.isOpen

    private var transactionsEnabled: Boolean? = null

    @Synchronized
    private fun isTransactionEnabled(): Boolean {
        // The flag stays null until an application context exists. Until then each call re-checks
        // and reports false. Once resolved, it is cached for the life of this instance.
        if (transactionsEnabled == null) {
            if (Instabug.getApplicationContext() != null) {
                transactionsEnabled =
                    !InstabugCore.isDatabaseTransactionDisabled(Instabug.getApplicationContext()!!)
            }
        }
        return transactionsEnabled == true
    }

    @Synchronized
    private fun ensureOpen() {
        if (database == null || !database!!.isOpen) {
            database = helper?.writableDatabase
        }
    }

    fun delete(
        tableName: String,
        whereClause: String? = null,
        whereArgs: List<IBGWhereArg>? = null
    ): Int {
        // A null result from a failed or unavailable database becomes 0 rows deleted, so callers
        // always get a count back.
        return executeOnDiagnosticsThread("DB deletion failed") {
            it.delete(
                tableName,
                whereClause,
                IBGWhereArg.argsListToStringArray(whereArgs)
            )
        } as Int? ?: 0
    }

    @JvmOverloads
    fun query(
        tableName: String,
        columns: Array<String>? = null,
        whereClause: String? = null,
        whereArgs: List<IBGWhereArg>? = null,
        groupBy: String? = null,
        having: String? = null,
        orderBy: String? = null,
        limit: String? = null
    ): IBGCursor? {
        // This returns null when the database is closed or the query throws. Callers must handle a
        // null cursor.
        return executeOnDiagnosticsThread("DB query failed") {
            IBGCursor(
                it.query(
                    tableName,
                    columns,
                    whereClause,
                    IBGWhereArg.argsListToStringArray(whereArgs),
                    groupBy,
                    having,
                    orderBy,
                    limit
                )
            )
        } as IBGCursor?
    }

    fun insert(tableName: String, nullColumnHack: String?, values: IBGContentValues): Long {
        // -1 is returned both when SQLite rejects the row and when the database could not be
        // reached.
        return executeOnDiagnosticsThread("DB insertion failed") {
            it.insert(tableName, nullColumnHack, values.toContentValues())
        } as Long? ?: -1
    }

    @Synchronized
    fun beginTransaction() {
        ensureOpen()
        // The database is opened before the transaction flag is read. If the flag cannot be
        // resolved yet, it counts as disabled and no transaction is started.
        executeDbOperation("DB transaction failed") {
            if (isTransactionEnabled()) {
                it.beginTransaction()
            }
        }
    }

    @Synchronized
    fun endTransaction(): Unit? {
        // This does not call ensureOpen, so it only ends a transaction on a connection that is
        // already open. If begin and end see different flag values, the calls can become
        // unbalanced.
        return executeDbOperation("DB end transaction not successful") {
            if (isTransactionEnabled()) {
                it.setTransactionSuccessful()
                it.endTransaction()
            }
        }
    }

    /**
     * Updates rows in the database table([tableName]) that match the specified [whereClause] and
     * where arguments, setting the values taken from the [contentValues].
     *
     * @param contentValues The mapping from column names to the new values to set in the table.
     * @param whereClause The `WHERE` clause to specify which rows should be updated. You can use
     *   `?` placeholders in the `WHERE` clause to denote values that should be substituted from the
     *   whereArgs parameter.
     *
     * @return The number of rows affected by the update operation, or 0 if the operation fails.
     */
    fun update(
        tableName: String,
        contentValues: IBGContentValues,
        whereClause: String?,
        whereArgs: List<IBGWhereArg>?
    ): Int {
        return executeOnDiagnosticsThread("DB update failed") {
            it.update(
                tableName, contentValues.toContentValues(),
                whereClause, IBGWhereArg.argsListToStringArray(whereArgs)
            )
        } as Int? ?: 0
    }

    fun executeSql(
        preparedSQLStatement: String,
        operation: (SQLiteStatement) -> Any?
    ): Any? {
        return executeOnDiagnosticsThread("DB execution a sql failed") {
            val statement = it.compileStatement(preparedSQLStatement)
            // A null statement skips the operation and yields null. Whatever the operation returns
            // is passed back to the caller as is.
            statement?.let(operation)
        }
    }

    /**
     * `INSERT OR IGNORE INTO table_name(column1, column2, ...)
     * VALUES(value1, value2, ...);
     * `
     */
    fun insertOrIgnore(tableName: String, nullColumnHack: String?, values: IBGContentValues): Long {
        return executeOnDiagnosticsThread("DB insertion with on conflict failed") {
            // With CONFLICT_IGNORE, a row that clashes with a unique constraint is not inserted,
            // and SQLite reports -1 just as it does for a failure.
            it.insertWithOnConflict(
                tableName,
                nullColumnHack,
                values.toContentValues(),
                SQLiteDatabase.CONFLICT_IGNORE
            )
        } as Long? ?: -1
    }

    /**
     * Replace  Insert a new row, or replace existing row(s match the same
     * unique column constraints)
     * @param tableName      the table to insert the row into
     * @param nullColumnHack optional; may be `null`.
     * SQL doesn't allow inserting a completely empty row without
     * naming at least one column name.  If your provided `values` is
     * empty, no column names are known and an empty row can't be inserted.
     * If not set to null, the `nullColumnHack` parameter
     * provides the name of nullable column name to explicitly insert a NULL into
     * in the case where your `values` is empty.
     * @param values         a map from column names to the column's initial values
     * to insert. If empty then a row is only created if
     * [nullColumnHack] defined specific column for NULL insertion.
     * @return the row ID of the newly inserted row OR the row ID of the row in the db that
     * was newly found and used to avoid insertion of a duplicate *if applicable*
     * OR -1 if a failure occurred.
     */
    fun insertOrReplace(
        tableName: String,
        nullColumnHack: String?,
        values: IBGContentValues
    ): Long {
        return executeOnDiagnosticsThread("DB insertion with on conflict replace failed") {
            it.insertWithOnConflict(
                tableName,
                nullColumnHack,
                values.toContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE
            )
        } as Long? ?: -1
    }

    private fun <T> executeDbOperation(errorMessage: String, dbOperation: (SQLiteDatabase) -> T): T? {
        // Any exception from the operation is caught here, reported as a non-fatal, logged, and
        // turned into null. Nothing is thrown to callers.
        return runCatching {
            // The open check and the database read are two separate steps. The let guards against
            // the field becoming null between them.
            if (isOpen()) {
                database?.let { dbOperation(it) }
            } else {
                logDatabaseUnavailable(errorMessage)
                null
            }
        }.onFailure {
            IBGDiagnostics.reportNonFatal(it, "$errorMessage: ${it.message}${it.stackTraceToString()}")
            logDatabaseUnavailable(errorMessage = "$errorMessage due to: ${it.message}")
        }.getOrNull()
    }

    private fun executeOnDiagnosticsThread(errorMessage: String, dbOperation: (SQLiteDatabase) -> Any?): Any? {
        // Every read and write funnels through this executor, so the operations run one after
        // another there. The caller waits for the result instead of getting a future back.
        return PoolProvider.getDiagnosticsDatabaseExecutor().executeAndGet {
            runOnOpenDatabase(errorMessage, dbOperation)
        }
    }

    private fun runOnOpenDatabase(errorMessage: String, dbOperation: (SQLiteDatabase) -> Any?): Any? {
        // This reopens the helper's writable database if it was never opened or has been closed.
        // It is still null when no helper has been set.
        ensureOpen()
        return executeDbOperation(errorMessage, dbOperation)
    }

    @Synchronized
    private fun logDatabaseUnavailable(errorMessage: String) {
        // A warning is logged only when the database is open, which means the operation itself
        // failed. A missing or closed database is logged as an error.
        if (database == null) {
            InstabugSDKLogger.e(
                "IBG-Core",
                "Attempted to do operation on an uninitialized database."
                    + " Falling back silently"
            )
        } else if (!database!!.isOpen) {
            InstabugSDKLogger.e(
                "IBG-Core",
                "Attempted to do operation on a closed database."
                    + " Falling back silently"
            )
        } else {
            InstabugSDKLogger.w(
                "IBG-Core",
                errorMessage
            )
        }
    }

    /**
     * deletes the Db file and close connection with DB
     * @return true if it was deleted [false otherwise].
     */
    @Synchronized
    fun deleteDatabase(context: Context): Boolean {
        // The helper is closed before its file is deleted. The instance and helper stay set, so a
        // later ensureOpen creates the database again.
        if (helper != null) {
            helper!!.close()
            return context.deleteDatabase(helper!!.databaseName)
        }
        return false
    }

    companion object {
        private var instance: DiagnosticsDatabase? = null
        private var helper: DiagnosticsDatabaseHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): DiagnosticsDatabase {
            // When no application context exists yet, no instance is built and the call throws.
            // Callers must not reach this before the SDK has a context.
            if (instance == null) {
                if (Instabug.getApplicationContext() != null) {
                    initialize(DiagnosticsDatabaseHelper(Instabug.getApplicationContext()!!))
                }

                if (instance == null) {
                    throw IllegalStateException("IBG-Core is not initialized, call init(..) method first.")
                }
            }
            return instance!!
        }

        @Synchronized
        fun initialize(helper: DiagnosticsDatabaseHelper) {
            // Only the first call takes effect. A helper passed later is ignored while an instance
            // exists.
            if (instance == null) {
                instance =
                    DiagnosticsDatabase()
                // The helper lives on the companion, so it is shared by whatever instance is
                // returned from getInstance.
                this.helper = helper
            }
        }
    }
}
