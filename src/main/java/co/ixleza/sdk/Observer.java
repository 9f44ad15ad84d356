package co.ixleza.sdk;

import android.database.sqlite.SQLiteDatabase;

/**
 * Told when the event database is open.
 */
public interface Observer {
    void onReady(SQLiteDatabase database);
}
