/*
 * Wraps a platform Cursor and forwards moves, column lookups, string and long reads, the count and
 * closing unchanged.
 */
package com.instabug.library.internal.storage.cache.dbv2;

import android.database.Cursor;

/** A database cursor as the SDK reads it. */
public class IBGCursor {

    private final Cursor cursor;

    public IBGCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    /**
     * Throws IllegalArgumentException when the column is absent.
     */
    public int getColumnIndexOrThrow(String column) {
        return cursor.getColumnIndexOrThrow(column);
    }

    public String getString(int column) {
        return cursor.getString(column);
    }

    public long getLong(int column) {
        return cursor.getLong(column);
    }

    public int getCount() {
        return cursor.getCount();
    }

    /**
     * The caller owns the cursor and must close it to release it.
     */
    public void close() {
        cursor.close();
    }
}
