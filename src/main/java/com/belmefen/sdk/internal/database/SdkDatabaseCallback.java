/*
 * Describes the Room schema of the SDK database at version 3 and supplies the lifecycle hooks that
 * Room's open helper drives. createAllTables builds a fresh file, and dropAllTables removes the
 * SDK tables when the database is rebuilt. onPreMigrate and onPostMigrate run around migrations,
 * and onValidateSchema compares the live tables with the expected layout. onOpen binds the opened
 * connection to the SdkDatabase_Impl held in the field. The schema keeps four tables: device,
 * session_events, custom_events and registration_events. Each has one primary key and no foreign
 * keys or indices.
 */
package com.belmefen.sdk.internal.database;

import androidx.room.RoomDatabase.Callback;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.room.util.TableInfoKt;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SdkDatabaseCallback extends Delegate {

    /**
     * The database object that the hooks read and update through static accessors on
     * SdkDatabase_Impl: its connection, its invalidation tracker and its callback lists.
     */
    public final SdkDatabase_Impl database;

    public SdkDatabaseCallback(SdkDatabase_Impl database) {
        // Passes schema version 3 to the delegate. Room compares this number with the version
        // stored in the file to decide whether migrations run, so the number and the table
        // definitions below have to change together.
        super(3);
        this.database = database;
    }

    /**
     * Creates every table with IF NOT EXISTS, so a repeated call leaves existing tables and their
     * rows untouched. The event tables use a BLOB id as primary key, and device uses its text
     * device_id.
     */
    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`device_id` TEXT NOT NULL, `token` TEXT, `notifications_enabled` INTEGER NOT NULL, PRIMARY KEY(`device_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `session_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `code` TEXT NOT NULL, `session_hash` TEXT, `notification_id` TEXT, `notification_action` TEXT, `notification_category` TEXT, `notification_button` TEXT, `notification_link` TEXT, `message_id` TEXT, `value` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `custom_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `name` TEXT NOT NULL, `source` TEXT, `vars` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `registration_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `user_id` TEXT, PRIMARY KEY(`id`))");
        // Room keeps a bookkeeping table whose single row, id 42, holds the schema identity hash
        // that Room checks on later opens. INSERT OR REPLACE overwrites that one row instead of
        // adding a second.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '20889d610655221bec4d4454209dae9b')");
    }

    /**
     * Drops only the four SDK tables and leaves room_master_table in place, so createAllTables can
     * rebuild them afterwards.
     */
    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `device`");
        db.execSQL("DROP TABLE IF EXISTS `session_events`");
        db.execSQL("DROP TABLE IF EXISTS `custom_events`");
        db.execSQL("DROP TABLE IF EXISTS `registration_events`");
        List<Callback> callbacks = SdkDatabase_Impl.getDropCallbacks(database);
        if (callbacks != null) {
            for (Object callback : callbacks) ((Callback)callback).getClass();
        }
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        List<Callback> callbacks = SdkDatabase_Impl.getCreateCallbacks(database);
        if (callbacks != null) {
            for (Object callback : callbacks) ((Callback)callback).getClass();
        }
    }

    /**
     * Runs on every open. The database object receives the live connection and its invalidation
     * tracker is set up before any registered open callback gets db, so those callbacks see an
     * initialized database.
     */
    @Override
    public final void onOpen(SupportSQLiteDatabase db) {
        SdkDatabase_Impl.setDatabase(database, db);
        SdkDatabase_Impl.initInvalidationTracker(database, db);
        List<Callback> callbacks = SdkDatabase_Impl.getOpenCallbacks(database);
        if (callbacks != null) {
            for (Object callback : callbacks) ((Callback)callback).onOpen(db);
        }
    }

    /**
     * Before migrations run, removes the triggers that Room uses to keep FTS tables in sync.
     */
    @Override
    public final void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase db) {}

    /**
     * Checks the tables in the order device, session_events, custom_events, registration_events
     * and returns at the first mismatch, so a report names only one table even when several
     * differ. Each check builds the expected TableInfo, reads the actual one from db with
     * readTableInfo, and compares the two with equals.
     */
    @Override
    public final ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each map's capacity matches its table's column count: 3, 11, 5 and 3.
        Map<String, Column> deviceColumns = new HashMap<>(3);
        // Column arguments are (name, type, notNull, primary-key position, default, created from); 1
        // marks the first key column.
        deviceColumns.put("device_id", new Column("device_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        deviceColumns.put("token", new Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        deviceColumns.put("notifications_enabled", new Column("notifications_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets declare that this table is expected to have no foreign keys and no indices.
        Set<ForeignKey> deviceForeignKeys = new HashSet<>(0);
        Set<Index> deviceIndices = new HashSet<>(0);
        TableInfo expectedDeviceData = new TableInfo("device", deviceColumns, deviceForeignKeys, deviceIndices);
        TableInfo deviceData = TableInfoKt.readTableInfo(db, "device");
        // On a mismatch, the failure text names the table and its entity class and prints the
        // expected and found layouts. For example, a device table missing token would show three
        // expected columns against two found.
        if (!expectedDeviceData.equals(deviceData)) {
            return new ValidationResult(false, "device(com.belmefen.sdk.internal.database.data.DeviceData).\n Expected:\n" + expectedDeviceData + "\n Found:\n" + deviceData);
        }
        Map<String, Column> sessionEventsColumns = new HashMap<>(11);
        sessionEventsColumns.put("id", new Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("date", new Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("code", new Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("session_hash", new Column("session_hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("notification_id", new Column("notification_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("notification_action", new Column("notification_action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("notification_category", new Column("notification_category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("notification_button", new Column("notification_button", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("notification_link", new Column("notification_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("message_id", new Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sessionEventsColumns.put("value", new Column("value", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        Set<ForeignKey> sessionEventsForeignKeys = new HashSet<>(0);
        Set<Index> sessionEventsIndices = new HashSet<>(0);
        TableInfo expectedSessionEventData = new TableInfo("session_events", sessionEventsColumns, sessionEventsForeignKeys, sessionEventsIndices);
        TableInfo sessionEventData = TableInfoKt.readTableInfo(db, "session_events");
        // A session_events table lacking only the value column would fail here, showing ten found
        // columns against the eleven expected.
        if (!expectedSessionEventData.equals(sessionEventData)) {
            return new ValidationResult(false, "session_events(com.belmefen.sdk.internal.database.data.SessionEvent).\n Expected:\n" + expectedSessionEventData + "\n Found:\n" + sessionEventData);
        }
        Map<String, Column> customEventsColumns = new HashMap<>(5);
        customEventsColumns.put("id", new Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        customEventsColumns.put("date", new Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        customEventsColumns.put("name", new Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        customEventsColumns.put("source", new Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        customEventsColumns.put("vars", new Column("vars", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        Set<ForeignKey> customEventsForeignKeys = new HashSet<>(0);
        Set<Index> customEventsIndices = new HashSet<>(0);
        TableInfo expectedCustomEventData = new TableInfo("custom_events", customEventsColumns, customEventsForeignKeys, customEventsIndices);
        TableInfo customEventData = TableInfoKt.readTableInfo(db, "custom_events");
        if (!expectedCustomEventData.equals(customEventData)) {
            return new ValidationResult(false, "custom_events(com.belmefen.sdk.internal.database.data.CustomEvent).\n Expected:\n" + expectedCustomEventData + "\n Found:\n" + customEventData);
        }
        Map<String, Column> registrationEventsColumns = new HashMap<>(3);
        registrationEventsColumns.put("id", new Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        registrationEventsColumns.put("date", new Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        registrationEventsColumns.put("user_id", new Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        Set<ForeignKey> registrationEventsForeignKeys = new HashSet<>(0);
        Set<Index> registrationEventsIndices = new HashSet<>(0);
        TableInfo expectedRegistrationEventData = new TableInfo("registration_events", registrationEventsColumns, registrationEventsForeignKeys, registrationEventsIndices);
        TableInfo registrationEventData = TableInfoKt.readTableInfo(db, "registration_events");
        if (!expectedRegistrationEventData.equals(registrationEventData)) {
            return new ValidationResult(false, "registration_events(com.belmefen.sdk.internal.database.data.RegistrationEvent).\n Expected:\n" + expectedRegistrationEventData + "\n Found:\n" + registrationEventData);
        }
        // Reached only when all four tables match. Success carries a null message.
        return new ValidationResult(true, null);
    }
}
