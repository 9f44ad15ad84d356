/*
 * SQLite helper for a single table that maps each event key, its primary key and so unique, to a
 * count that starts at 0.
 */
package com.instabug.library.diagnostics.diagnostics_db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The SDK's diagnostics database: counts of the diagnostic events it saw. */
internal class DiagnosticsDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // IF NOT EXISTS lets onUpgrade reuse this statement, so an existing table keeps its rows.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE_EVENTS " +
                "($COLUMN_KEY TEXT PRIMARY KEY, $COLUMN_COUNT INTEGER NOT NULL DEFAULT 0)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)

    companion object {
        const val DATABASE_NAME = "instabug_diagnostics.db"
        // Raising VERSION makes SQLiteOpenHelper call onUpgrade the next time an older database is
        // opened.
        const val VERSION = 1
        const val TABLE_EVENTS = "diagnostics_events"
        const val COLUMN_KEY = "event_key"
        const val COLUMN_COUNT = "count"
    }
}
