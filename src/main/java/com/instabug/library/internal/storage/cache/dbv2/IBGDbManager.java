/*
 * Process-wide singleton over the feature flags helper; the first getInstance call needs the SDK's
 * application context. Every operation is synchronized on the instance and fetches the writable
 * database, which the helper opens, and creates if needed, on first use. Where-arguments arrive as
 * IBGWhereArg lists and are turned into plain strings.
 */
package com.instabug.library.internal.storage.cache.dbv2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.instabug.library.Instabug;

import java.util.List;

/** The SDK's database: statements and queries on "instabug.db", opened on first use. */
public class IBGDbManager {

    private static IBGDbManager instance;

    private final IBGDbHelper helper;

    private IBGDbManager(Context context) {
        helper = new IBGDbHelper(context);
    }

    /** The manager, once the SDK has a context. */
    public static synchronized IBGDbManager getInstance() {
        // Created once; later calls return it whether or not a context is available.
        if (instance == null) {
            Context context = Instabug.getApplicationContext();
            // Before the SDK has a context, every call throws and nothing is cached.
            if (context == null) throw new IllegalStateException("Instabug is not started: no context for the database");
            instance = new IBGDbManager(context);
        }
        return instance;
    }

    private SQLiteDatabase database() {
        // The helper keeps the opened database, so repeated calls reuse one connection.
        return helper.getWritableDatabase();
    }

    public synchronized void execSQL(String sql, Object[] args) {
        database().execSQL(sql, args);
    }

    public synchronized int delete(String table, @Nullable String whereClause, @Nullable List<IBGWhereArg> whereArgs) {
        return database().delete(table, whereClause, IBGWhereArg.argsListToStringArray(whereArgs));
    }

    @Nullable
    public synchronized IBGCursor query(String table, @Nullable String[] columns, @Nullable String selection,
                                        @Nullable List<IBGWhereArg> selectionArgs, @Nullable String groupBy,
                                        @Nullable String having, @Nullable String orderBy, @Nullable String limit) {
        Cursor cursor = database().query(table, columns, selection, IBGWhereArg.argsListToStringArray(selectionArgs),
                groupBy, having, orderBy, limit);
        // Null only if the platform returns no cursor; the caller must close the wrapper.
        return cursor == null ? null : new IBGCursor(cursor);
    }
}
