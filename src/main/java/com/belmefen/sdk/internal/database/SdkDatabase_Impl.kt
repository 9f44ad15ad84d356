/*
 * Implements the Room database. It builds the open helper with the two hash strings Room checks
 * against the stored schema, registers the four tables for change tracking, supplies two automatic
 * migrations and lazily creates one DAO per accessor under double-checked locking. The DAO fields
 * are volatile, so a thread that skips the lock still sees a fully assigned instance.
 * clearAllTables empties all four tables in one transaction and then compacts the file. The
 * companion exposes the base class's callback list and database handle so the open callback can
 * reach them.
 */
package com.belmefen.sdk.internal.database

import androidx.sqlite.db.SupportSQLiteDatabase

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.belmefen.sdk.internal.persistence.FirstAutoMigration
import com.belmefen.sdk.internal.persistence.SecondAutoMigration
import com.belmefen.sdk.internal.data.CustomEventRepository
import com.belmefen.sdk.internal.data.DeviceDao
import com.belmefen.sdk.internal.data.DeviceRepository
import com.belmefen.sdk.internal.data.RegistrationEventDao
import com.belmefen.sdk.internal.data.RegistrationEventRepository
import com.belmefen.sdk.internal.data.SessionEventDao
import com.belmefen.sdk.internal.data.SessionEventRegistrationDao
import com.belmefen.sdk.internal.data.SessionEventsState

class SdkDatabase_Impl : SdkDatabase() {
  @Volatile
  @JvmField
  var _deviceDao: DeviceDao? = null

  @Volatile
  @JvmField
  var _sessionEventDao: SessionEventDao? = null

  @Volatile
  @JvmField
  var _customEventDao: SessionEventRegistrationDao? = null

  @Volatile
  @JvmField
  var _registrationEventDao: RegistrationEventDao? = null

  /**
   * Table names listed here are the ones observers can watch. A table missing from this list would
   * not trigger invalidation for queries that read it.
   */
  override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap = mutableMapOf<String, String>()
    val _viewTables = mutableMapOf<String, MutableSet<String>>()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "device", "session_events", "custom_events", "registration_events")
  }

  /**
   * Room opens the database through the factory in the configuration. RoomOpenHelper checks the
   * expected schema hash when the database opens and passes lifecycle steps to
   * SdkDatabaseCallback.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, SdkDatabaseCallback(this),
        "20889d610655221bec4d4454209dae9b", "ac53f0df1ce3c005867d94bcb3b70f37")
    val _helper: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    return config.sqliteOpenHelperFactory.create(_helper)
  }

  /**
   * The spec map is ignored. Both migrations are created fresh on each call, in the order listed.
   */
  override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(FirstAutoMigration())
    _autoMigrations.add(SecondAutoMigration())
    return _autoMigrations
  }

  override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = mutableMapOf()
    _typeConvertersMap.put(DeviceRepository::class.java, emptyList())
    _typeConvertersMap.put(SessionEventsState::class.java, emptyList())
    _typeConvertersMap.put(CustomEventRepository::class.java, emptyList())
    _typeConvertersMap.put(RegistrationEventRepository::class.java, emptyList())
    return _typeConvertersMap
  }

  /**
   * Empty, so no AutoMigrationSpec has to be provided when building the database.
   */
  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The first check skips the lock once the DAO exists. The second check inside the lock stops two
   * racing threads from each creating one.
   */
  public override fun deviceDao(): DeviceDao {
    if (_deviceDao != null) {
      return _deviceDao!!
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = DeviceDao(this)
        }
        return _deviceDao!!
      }
    }
  }

  public override fun sessionEventDao(): SessionEventDao {
    if (_sessionEventDao != null) {
      return _sessionEventDao!!
    } else {
      synchronized(this) {
        if(_sessionEventDao == null) {
          _sessionEventDao = SessionEventDao(this)
        }
        return _sessionEventDao!!
      }
    }
  }

  public override fun customEventDao(): SessionEventRegistrationDao {
    if (_customEventDao != null) {
      return _customEventDao!!
    } else {
      synchronized(this) {
        if(_customEventDao == null) {
          _customEventDao = SessionEventRegistrationDao(this)
        }
        return _customEventDao!!
      }
    }
  }

  public override fun registrationEventDao(): RegistrationEventDao {
    if (_registrationEventDao != null) {
      return _registrationEventDao!!
    } else {
      synchronized(this) {
        if(_registrationEventDao == null) {
          _registrationEventDao = RegistrationEventDao(this)
        }
        return _registrationEventDao!!
      }
    }
  }

  override fun clearAllTables() {
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // All deletes share one transaction, so either every table is emptied or, if any statement
      // throws, none are.
      for (table in listOf("device", "session_events", "custom_events", "registration_events")) _db.execSQL("DELETE FROM `$table`")
      super.setTransactionSuccessful()
    } finally {
      // The checkpoint and VACUUM run in finally, so they also follow a failed delete. VACUUM is
      // skipped while an outer transaction is still open, since SQLite refuses it inside one.
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) _db.execSQL("VACUUM")
    }
  }

  companion object {
    /**
     * Each of the three callback getters returns the same mCallbacks list; they differ only in
     * name.
     */
    @JvmStatic
    fun getDropCallbacks(db: SdkDatabase_Impl): List<Callback>? = db.mCallbacks

    @JvmStatic
    fun getCreateCallbacks(db: SdkDatabase_Impl): List<Callback>? = db.mCallbacks

    @JvmStatic
    fun getOpenCallbacks(db: SdkDatabase_Impl): List<Callback>? = db.mCallbacks

    @JvmStatic
    fun setDatabase(db: SdkDatabase_Impl, database: SupportSQLiteDatabase) {
      db.mDatabase = database
    }

    @JvmStatic
    fun initInvalidationTracker(db: SdkDatabase_Impl, database: SupportSQLiteDatabase) =
      db.internalInitInvalidationTracker(database)
  }
}
