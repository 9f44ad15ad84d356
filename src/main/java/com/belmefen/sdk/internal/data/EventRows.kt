/*
 * Shared helpers for the event tables: UUID conversion to and from 16-byte blob keys, cursor and
 * raw-SQL shortcuts on RoomDatabase, and mapping a row to a RegistrationEvent.
 */
package com.belmefen.sdk.internal.data

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import com.belmefen.sdk.internal.events.RegistrationEvent
import java.nio.ByteBuffer
import java.util.Date
import java.util.UUID

/** The 16 bytes of a UUID, as the event tables key their rows. */
fun convertUUIDToByte(uuid: UUID): ByteArray =
    ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array()

/**
 * Reads the two longs in the same big-endian order convertUUIDToByte writes them, so UUID(1, 2)
 * round-trips. A blob shorter than 16 bytes throws BufferUnderflowException.
 */
fun convertByteToUUID(bytes: ByteArray): UUID = ByteBuffer.wrap(bytes).let { UUID(it.long, it.long) }

internal fun Cursor.stringOrNull(column: String) = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

/**
 * Passing null args means the SQL has no placeholders. use closes the cursor even if row throws.
 */
internal fun <T> RoomDatabase.rows(sql: String, row: (Cursor) -> T): List<T> =
    query(sql, null).use { cursor -> generateSequence { if (cursor.moveToNext()) row(cursor) else null }.toList() }

/**
 * Runs directly on the writable database and returns nothing. The vararg reaches execSQL as an
 * array of values to bind.
 */
internal fun RoomDatabase.write(sql: String, vararg args: Any?) =
    openHelper.writableDatabase.execSQL(sql, args)

/**
 * inTransaction = true makes CoroutinesRoom run the block inside a transaction on Room's
 * transaction dispatcher.
 */
internal suspend fun <T> RoomDatabase.io(block: () -> T): T = CoroutinesRoom.execute(this, true) { block() }

// Loads all registration events and removes them from the cache, as loadSessionEvents does.
suspend fun loadRegistrationEvents(dao: RegistrationEventDao): List<RegistrationEvent> {
    // The events are read before the table is cleared, so the list holds what was cached and the
    // cache is empty afterward.
    val events = dao.registrationEvents()
    dao.clearRegistrationEvents()
    return events
}

/**
 * Date(long) reads the date column as milliseconds since the epoch. A NULL user_id stays null.
 */
internal fun registrationEventOf(cursor: Cursor) = RegistrationEvent(
    convertByteToUUID(cursor.getBlob(cursor.getColumnIndexOrThrow("id"))),
    Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))),
    cursor.stringOrNull("user_id"),
)
