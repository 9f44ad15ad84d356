/*
 * Room runs this empty migrate on a version 2 database, moving it to version 3 with no SQL.
 */
package com.belmefen.sdk.internal.persistence

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Schema 2 to 3: the tables are unchanged, so there is nothing to move. */
class SecondAutoMigration : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {}
}
