/*
 * Room runs this empty migrate when it opens a version 1 database, moving it to version 2 without
 * any SQL.
 */
package com.belmefen.sdk.internal.persistence

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Schema 1 to 2: the tables are unchanged, so there is nothing to move. */
class FirstAutoMigration : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {}
}
