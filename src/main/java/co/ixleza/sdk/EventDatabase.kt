package co.ixleza.sdk

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import co.ixleza.sdk.di.DiContainer

/**
 * Schema version 2; any version change drops all stored events and attributes.
 */
internal class EventDatabase(
        context: Context,
        dbName: String,
        private val locator: DiContainer
) : SQLiteOpenHelper(context, dbName, null, 2) {

    /**
     * When no listener is set at open time, onOpen reports a configuration error instead of
     * notifying.
     */
    private var openListener : Observer? = null

    /**
     * sets @property openListener
     * @param listener : DatabaseReadyCallback ( notifies fun onReady() )
     * */
    fun setOpenListener(listener: Observer?) {
        openListener = listener
    }

    /**
     * enable foreign key constraints
     * @param db : SQLiteDatabase
     */
    override fun onConfigure(db: SQLiteDatabase?) {
        super.onConfigure(db)
        // Runs before onCreate and onOpen, since SQLite needs foreign key enforcement set per
        // connection.
        db?.setForeignKeyConstraintsEnabled(true)
    }

    /**
     * create table in database
     * if not exists EVENTS and ATTRIBUTES
     * @param db : SQLiteDatabase
     */
    override fun onCreate(db: SQLiteDatabase?) {
        try {
            WdkLogger.LogWriter.logDebug("Database created.")
            db?.execSQL("CREATE TABLE IF NOT EXISTS EVENTS(id INTEGER PRIMARY KEY AUTOINCREMENT, visitid BIGINT, websiteId BIGINT, eventname TEXT, deviceId TEXT, device TEXT, status INTEGER, createdAt BIGINT, pageViewId BIGINT, sequenceId BIGINT )")
            // ATTRIBUTES has no declared foreign key, so deleting an event leaves its attributes
            // unless removed separately.
            db?.execSQL("CREATE TABLE IF NOT EXISTS ATTRIBUTES(eventId INTEGER, key TEXT, value TEXT )")
        } catch (e: Exception) {
            // Creation errors are reported, not rethrown, so the helper may go on with missing
            // tables.
            locator.monitor().setCurrentEvent(ProcessEvent.DatabaseConfiguration2(e.message))
        }
    }

    /**
     * callback when the database is opened
     * passes the opened database to openListener
     * @param db : SQLiteDatabase
     */
    override fun onOpen(db: SQLiteDatabase?) {
        super.onOpen(db)
        WdkLogger.LogWriter.logDebug("Database was opened.")
        if (db != null && openListener != null) {
            openListener?.onReady(db)
        } else {
            locator.monitor().setCurrentEvent(ProcessEvent.DatabaseConfiguration2("Database was opened but with empty object."))
        }
    }

    /**
     * if version db is changed
     * drop table and recreate this
     * @param db : SQLiteDatabase
     * @param oldVersion : Int
     * @param newVersion : Int
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        WdkLogger.LogWriter.logDebug("Database starts to upgrade.")
        // Dropping loses every pending event; nothing is migrated.
        if (oldVersion != newVersion && db != null) {
            db.execSQL("DROP TABLE IF EXISTS EVENTS")
            db.execSQL("DROP TABLE IF EXISTS ATTRIBUTES")
            onCreate(db)
        }
        WdkLogger.LogWriter.logDebug("Database was upgraded.")
    }

}
