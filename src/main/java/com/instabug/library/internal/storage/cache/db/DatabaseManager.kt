/*
 * Wraps an open helper that turns on foreign keys for every connection and runs the APM CREATE
 * statements when the database file is first created. openDatabase wraps the writable database.
 */
package com.instabug.library.internal.storage.cache.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.instabug.library.internal.storage.cache.db.contract.apm.ApmAppFlowEntry

/**
 * Opens the SDK's SQLite database, creating its tables on first use.
 */
class DatabaseManager(context: Context, name: String? = DATABASE_NAME) {
    private val helper = object : SQLiteOpenHelper(context.applicationContext, name, null, VERSION) {
        override fun onConfigure(db: SQLiteDatabase) {
            // Needed for apm_flow_attribute's ON DELETE CASCADE to act; SQLite leaves foreign keys
            // off otherwise.
            db.setForeignKeyConstraintsEnabled(true)
        }

        override fun onCreate(db: SQLiteDatabase) {
            ApmAppFlowEntry.CREATE_TABLES.forEach(db::execSQL)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    fun openDatabase(): SQLiteDatabaseWrapper = SQLiteDatabaseWrapper(helper.writableDatabase)

    companion object {
        const val DATABASE_NAME = "instabug.db"
        private const val VERSION = 1
    }
}
