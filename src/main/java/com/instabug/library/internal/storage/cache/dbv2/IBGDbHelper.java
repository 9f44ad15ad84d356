/*
 * Open helper for the SDK database that creates the feature flags table.
 */
package com.instabug.library.internal.storage.cache.dbv2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's own database, "instabug.db", and its tables. */
class IBGDbHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "instabug.db";
    private static final int VERSION = 1;

    IBGDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade run this again without failing when the table is already
        // there.
        db.execSQL("CREATE TABLE IF NOT EXISTS features_flags ("
                + "features_flags_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "features_flags_key TEXT NOT NULL, "
                + "features_flags_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only makes sure the table exists; existing rows are kept.
        onCreate(db);
    }
}
