/*
 * Reads and writes the device table through raw SQL. Every suspend call runs through io, which
 * wraps it in a Room transaction off the caller's thread. The UPDATE statements have no WHERE
 * clause, so each changes every row; they change nothing until insert has stored a row.
 */
package com.belmefen.sdk.internal.data

import androidx.room.RoomDatabase
import com.belmefen.sdk.internal.events.DeviceData

/** The device table: the one device this app is registered as. */
class DeviceDao(@JvmField val database: RoomDatabase) {
    /**
     * Returns null both for an empty table and for a NULL value in the column.
     */
    private fun first(column: String) = database.rows("SELECT $column FROM device LIMIT 1") { it.stringOrNull(column) }.firstOrNull()

    suspend fun getDeviceIdQuery(): String? = database.io { first("device_id") }

    suspend fun getTokenQuery(): String? = database.io { first("token") }

    suspend fun updateTokenQuery(token: String?) = database.io { database.write("UPDATE device SET token = ?", token) }

    suspend fun updateDeviceIdQuery(id: String) = database.io { database.write("UPDATE device SET device_id = ?", id) }

    /**
     * findByDeviceId reuses the requested id for the result rather than reading it back from the
     * row.
     */
    suspend fun findByDeviceId(id: String): DeviceData? = database.io {
        database.query("SELECT * FROM device WHERE device_id = ?", arrayOf(id)).use {
            if (!it.moveToFirst()) null
            else DeviceData(id, it.stringOrNull("token"), it.getInt(it.getColumnIndexOrThrow("notifications_enabled")))
        }
    }

    suspend fun insert(data: DeviceData) = database.io { DeviceSaveCallable(this, data).call() }

    /** Whether notifications were allowed when last sent; null before the first send. */
    suspend fun getNotificationsEnabled(): Boolean? = database.io {
        // The stored value is read as text and converted to an int. A negative value maps to null,
        // the same as no row, 1 to true, and any other non-negative value to false. For example,
        // -1 gives null, 0 gives false and 1 gives true.
        first("notifications_enabled")?.toInt()?.takeIf { it >= 0 }?.let { it == 1 }
    }

    suspend fun updateNotificationsEnabled(enabled: Boolean) =
        database.io { database.write("UPDATE device SET notifications_enabled = ?", if (enabled) 1 else 0) }
}
