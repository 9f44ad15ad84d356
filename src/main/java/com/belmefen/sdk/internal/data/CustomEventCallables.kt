/*
 * Callables over the SQLite tables. One maps the rows a prepared query selects into CustomEvents,
 * and the others delete all rows or upsert a device row.
 */
package com.belmefen.sdk.internal.data

import androidx.room.RoomSQLiteQuery
import com.belmefen.sdk.enums.EventSource
import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.events.DeviceData
import java.util.concurrent.Callable

/** Reads the custom events that [query] selects. */
class LoadCustomEventsCallable(private val dao: SessionEventRegistrationDao, private val query: RoomSQLiteQuery) :
    Callable<List<CustomEvent>> {
    /**
     * The cursor is closed by use once the list is built, and only then is the query released.
     */
    override fun call(): List<CustomEvent> = dao.database.query(query).use { c ->
        generateSequence {
            // The sequence ends at the first failed moveToNext, and each 16-byte id blob becomes a
            // UUID. A non-null source must hold a constant name for valueOf, not the lowercase
            // value, or the read throws.
            if (!c.moveToNext()) null else CustomEvent(
                convertByteToUUID(c.getBlob(c.getColumnIndexOrThrow("id"))),
                c.getLong(c.getColumnIndexOrThrow("date")),
                c.getString(c.getColumnIndexOrThrow("name")),
                c.stringOrNull("source")?.let { EventSource.valueOf(it) },
                c.stringOrNull("vars"),
            )
        }.toList()
    }.also { query.release() }
}

class ResetCustomEventsCallable(private val dao: SessionEventRegistrationDao) : Callable<Unit> {
    override fun call() = dao.database.write("DELETE FROM custom_events")
}

class DeviceResetCallable(private val dao: DeviceDao) : Callable<Unit> {
    override fun call() = dao.database.write("DELETE FROM device")
}

class DeviceSaveCallable(private val dao: DeviceDao, private val data: DeviceData) : Callable<Unit> {
    /**
     * With positional VALUES, the three arguments must follow the table's column order.
     */
    override fun call() = dao.database.write(
        "INSERT OR REPLACE INTO device VALUES (?,?,?)", data.device_id, data.token, data.notifications_enabled,
    )
}
