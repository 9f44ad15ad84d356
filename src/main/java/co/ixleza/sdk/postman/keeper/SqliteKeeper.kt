/*
 * Stores analytics events and their key/value attributes in the SQLite tables EVENTS and
 * ATTRIBUTES, and holds events in memory while the database is still opening. open() registers a
 * ready listener, schedules a 5000 ms timeout and opens the database on a background thread.
 * Whichever finishes first sets the state: INITIALIZED (buffered events are then flushed through
 * insertEvent) or FAILED_INITIALIZATION. Rows are written with the status ordinal and read back as
 * pending when status is 0. deleteEvents sets status to 1, and clearAll removes status-1 rows
 * together with their attributes.
 */
package co.ixleza.sdk.postman.keeper

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.EventDatabase
import co.ixleza.sdk.EventDatabase2
import co.ixleza.sdk.EventEntity
import co.ixleza.sdk.EventLocation
import co.ixleza.sdk.InitState
import co.ixleza.sdk.Observer
import co.ixleza.sdk.ProcessEvent
import co.ixleza.sdk.SendStatus
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.toEventLabel
import org.json.JSONObject
import java.util.LinkedHashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * locator supplies the database helper and the monitor that receives ProcessEvent error reports.
 * Every public method checks state to decide between the in-memory buffer and the database.
 */
internal class SqliteKeeper(
    private val locator: DiContainer
) : EventDatabase2 {
    /**
     * Kept only so close() can close the helper; null until open() has run.
     */
    private var dbHelper: EventDatabase? = null
    /**
     * Assigned only by the onReady listener and cleared by close(); every query is skipped while
     * it is null.
     */
    private var database: SQLiteDatabase? = null
    /**
     * The pending timeout. open() schedules a new one only when none exists or the previous one
     * was cancelled.
     */
    private var timeoutTask: ScheduledFuture<*>? = null
    private val timeoutScheduler = ScheduledThreadPoolExecutor(1)
    /**
     * A single thread, so open requests run one at a time and in order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // timeout in milliseconds
    private val timeoutMillis = 5000L
    /**
     * CLOSED until open() runs. It becomes INITIALIZING, then either INITIALIZED or
     * FAILED_INITIALIZATION, and close() sets it back to CLOSED.
     */
    private var state: InitState = InitState.CLOSED

    /**
     * Events that have not reached the database, each paired with its completion callback.
     * LinkedHashSet keeps insertion order for flushing, and a pair equal to one already held is
     * not added again.
     */
    private val preInitEvents: MutableSet<Pair<EventEntity, (EventEntity?) -> Unit>> = LinkedHashSet()

    /**
     * The flow should be
     *
     * 1. Schedules a timer that will wait for [timeoutMillis] before calling its callback
     * 2. Call to open the database on background thread.
     * 3. Waits until the database is opened.
     *  - if the database opened before end of the timeout, write all events and switch the state to an [InitState.INITIALIZED]
     *  - if the timer done , change the state to an [InitState.FAILED_INITIALIZATION] and don't save events to the database anymore
     * See [insertEvent] and [savePreInitEvents]
     */
    override fun open() {
        // A second open() after success would otherwise re-register the listener and schedule
        // another timeout.
        if (state == InitState.INITIALIZED) return
        WdkLogger.LogWriter.logDebug("Initializing Keeper.")
        dbHelper = this.locator.databaseHelper()
        // onReady cancels the timeout first, so it cannot mark the state failed after a success.
        // It then takes the same lock as insertEvent to publish the database and flush the buffer.
        this.locator.databaseHelper().setOpenListener(object : Observer {
            override fun onReady(dbInstance: SQLiteDatabase) {
                cancelTimeout()
                synchronized(this@SqliteKeeper) {
                    database = dbInstance
                    setState(InitState.INITIALIZED)
                    WdkLogger.LogWriter.logDebug("Keeper was initialized.")
                    savePreInitEvents()
                }
            }
        })
        if (timeoutTask == null || timeoutTask?.isCancelled == true) {
            cancelTimeout()
            WdkLogger.LogWriter.logDebug("Scheduling Keeper initialization timeout timer for $timeoutMillis milliseconds")
            // Failed to open in specified timeout
            timeoutTask = timeoutScheduler.scheduleWithFixedDelay({
                WdkLogger.LogWriter.logDebug("Keeper timer did fire")
                state = InitState.FAILED_INITIALIZATION
                // Each buffered callback receives null, the same value a successful insert passes,
                // and the buffer itself is kept.
                for (entity in preInitEvents) {
                    entity.second(null)
                }
                cancelTimeout()
            }, timeoutMillis, timeoutMillis, TimeUnit.MILLISECONDS)
        }

        // Set before the open is handed to the executor, so a fast onReady's INITIALIZED stands.
        state = InitState.INITIALIZING
        executor.execute {
            // Opening the database triggers the open listener
            this.locator.databaseHelper().writableDatabase
        }
    }

    override fun clearAll() {
        // The buffer is emptied only while the database is not in use; once INITIALIZED, flushing
        // has already cleared it.
        if (state != InitState.INITIALIZED) preInitEvents.clear()
        try {
            // Ids are read before the delete because the attribute rows can only be found through
            // these EVENTS ids.
            val ids: ArrayList<String> = getSentEventIds()

            // Returning on an empty list keeps deleteAttributes from running with no ids.
            if (ids.isEmpty()) return
            // Deletes every row with status 1. The result is null only when database is null.
            val deleteResult =
                database?.delete(
                    "EVENTS",
                    "status=?", arrayOf("1")
                )

            if (deleteResult == null) {
                WdkLogger.LogWriter.logError("Error during removing sent events.")
            }
            deleteAttributes(ids)
            WdkLogger.LogWriter.logInfo("Success! Events with id's {${ids.joinToString()}} were removed")
        } catch (e: java.lang.Exception) {
            // Any exception is reported to the monitor as a deletion error and not rethrown.
            locator.monitor().setCurrentEvent(
                ProcessEvent.DatabaseEventDeletion("keeper impl error")
            )
        }
    }

    override fun getAllEvents(): ArrayList<EventEntity> {
        // Before initialization, returns the buffered copies (which carry the
        // predatabaseinitialized marker) in insertion order, without touching the database.
        if (state != InitState.INITIALIZED) {
            val events = ArrayList<EventEntity>()
            for (item in preInitEvents) events.add(item.first)
            return events
        }
        val eventEntities: ArrayList<EventEntity> = ArrayList()

        WdkLogger.LogWriter.logInfo("Fetching pending events")
        if (database != null) {
            try {
                val query = "SELECT * FROM EVENTS WHERE status = '0' "
                val cursor: Cursor = database!!.rawQuery(query, null)

                if (cursor.moveToFirst()) {
                    do {
                        val eventId = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                        var attributes: HashMap<String, String>? = null
                        try {
                            // A failed attribute load is reported, and the event is still returned
                            // with null attributes.
                            attributes = loadAttributes(eventId)
                        } catch (e: java.lang.Exception) {
                            locator.monitor().setCurrentEvent(
                                ProcessEvent.DatabaseFetching(e.message)
                            )
                        }

                        val visitId: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow("visitid"))
                        val websiteId: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow("websiteId"))
                        val name: String =
                            cursor.getString(cursor.getColumnIndexOrThrow("eventname"))
                        // status holds the ordinal written by insertEvent, so it indexes straight
                        // back into values(); for example 0 gives the first constant.
                        val status =
                            SendStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow("status"))]
                        val timestamp: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow("createdAt"))
                        val deviceId: String =
                            cursor.getString(cursor.getColumnIndexOrThrow("deviceId"))
                        val device =
                            cursor.getString(cursor.getColumnIndexOrThrow("device"))
                        val pageViewId: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow("pageViewId"))
                        val sequenceId =
                            cursor.getLong(cursor.getColumnIndexOrThrow("sequenceId"))

                        eventEntities.add(
                            EventEntity(
                                eventId,
                                visitId,
                                websiteId,
                                name,
                                deviceId,
                                device,
                                status,
                                timestamp,
                                pageViewId,
                                sequenceId,
                                attributes,
                                false
                            )
                        )
                    } while (cursor.moveToNext())

                    cursor.close()
                }
            } catch (e: java.lang.Exception) {
                locator.monitor().setCurrentEvent(
                    ProcessEvent.DatabaseFetching(e.message)
                )
            }
        }
        if (eventEntities.isNotEmpty()) {
            WdkLogger.LogWriter.logInfo("Success! Fetched pending ${eventEntities.size} events {${eventEntities.joinToString { "${it.name} : ${it.rowId}" }}}")
        } else {
            WdkLogger.LogWriter.logInfo("There is no event in database marked as “to be sent”.")
        }
        return eventEntities
    }

    /**
     * Detaching the listener stops a late onReady from setting the database again. State returns
     * to CLOSED, so later inserts are dropped until open() runs again.
     */
    override fun close() {
        WdkLogger.LogWriter.logDebug("Keeper was closed.")
        dbHelper?.close()
        database = null
        this.locator.databaseHelper().setOpenListener(null)
        state = InitState.CLOSED
    }

    /**
     * Called from onReady while holding the lock. With the state INITIALIZED, each insertEvent
     * takes the database branch and runs its callback. The buffered entries are the marked copies,
     * so their saved attributes include predatabaseinitialized=true.
     */
    fun savePreInitEvents() {
        if (preInitEvents.isEmpty()) return
        WdkLogger.LogWriter.logDebug("Keeper saves preinit events")
        for (pair in preInitEvents) {
            insertEvent(pair.first, pair.second)
        }

        if (state == InitState.INITIALIZED) preInitEvents.clear()
    }

    /**
     * cancel(true) may interrupt a running task. This is also called from inside the timeout task
     * to stop it repeating.
     */
    fun cancelTimeout() {
        timeoutTask?.cancel(true)
    }

    fun setState(state: InitState){
        this.state = state
    }

    /**
     * Shares the monitor with the onReady block, so the state and the buffer cannot change during
     * a call. Callbacks always receive null, and in CLOSED (the else branch) the event is dropped
     * without calling back.
     */
    @Synchronized
    override fun insertEvent(event: EventEntity, onCompletion: (EventEntity?) -> Unit) {
        val attributes = HashMap<String, String>(
            event.attributes ?: HashMap()
        )
        // Only the copy gets the marker. The INITIALIZED branch writes event itself, so a direct
        // insert does not store the marker.
        attributes["predatabaseinitialized"] = "true"
        val eventCopy = EventEntity.copyWithAttributes(event, attributes)
        when (state) {
            InitState.INITIALIZING -> {
                preInitEvents.add(Pair(eventCopy, onCompletion))
            }

            InitState.INITIALIZED -> {
                val db = database
                if (db != null) {
                    try {
                        val cv = ContentValues()
                        cv.put("visitid", event.visitId)
                        cv.put("websiteId", event.websiteId)
                        cv.put("eventname", event.name)
                        // Stored as the ordinal; getAllEvents turns it back with
                        // SendStatus.values().
                        cv.put("status", event.status.ordinal)
                        cv.put("createdAt", event.createdAt)
                        cv.put("deviceId", event.deviceId)
                        cv.put("device", event.device)
                        cv.put("pageViewId", event.pageViewId)
                        cv.put("sequenceId", event.sequenceId)

                        // insert returns -1 on failure and otherwise the new row id, which links
                        // the attribute rows.
                        val id: Long = db.insert("EVENTS", null, cv)
                        if (id == -1L) {
                            val errorMsg = "Event ${event.name} wasn't saved to database"
                            locator.monitor().setCurrentEvent(
                                ProcessEvent.DatabaseEventCreationFailed(errorMsg)
                            )
                            onCompletion(null)
                        } else {
                            val attributes = event.attributes
                            if (attributes != null && attributes.size > 0) {
                                saveAttributes(id, attributes)
                            }
                            // The JSON (indented by 2) is built only for the log message.
                            val jsonAttributes: String =
                                if (event.attributes.isNullOrEmpty()) {
                                    ""
                                } else {
                                    "\n\nAttributes :\n" + JSONObject(event.attributes).toString(2)
                                }

                            WdkLogger.LogWriter.logInfo("Successfully saved an event \"${event.name}\" to database with Id = $id$jsonAttributes")
                            WdkLogger.LogWriter.printDebugMessage(
                                "Successfully saved an event \"${event.name.toEventLabel()}\" to storage."
                            )
                            onCompletion(null)
                        }
                    } catch (e: Exception) {
                        val errorMsg = e.message
                        locator.monitor().setCurrentEvent(
                            ProcessEvent.DatabaseEventCreationFailed(errorMsg)
                        )
                        onCompletion(null)
                    }
                } else {
                    // The state is INITIALIZED but there is no handle yet, so the uncopied event
                    // waits in the buffer for the next savePreInitEvents.
                    preInitEvents.add(Pair(event, onCompletion))
                }
            }

            InitState.FAILED_INITIALIZATION -> {
                // Kept in the buffer so getAllEvents still returns it, and completed at once
                // because no write will happen.
                preInitEvents.add(Pair(eventCopy, onCompletion))
                onCompletion(null)
            }

            else -> {}
        }
    }

    /**
     * Returns the ids of status-1 rows as strings, ready to bind as SQL arguments. The list is
     * empty when database is null or no row matches.
     */
    private fun getSentEventIds(): ArrayList<String> {
        val result: ArrayList<String> = ArrayList()
        database?.let {
            val cursor: Cursor =
                it.rawQuery(
                    "SELECT * FROM EVENTS WHERE status = '1' "
                    , null
                )
            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")).toString())
                } while (cursor.moveToNext())
                cursor.close()
            }
        }
        return result
    }

    /**
     * For example, 2500 ids give three DELETE statements with 999, 999 and 502 placeholders.
     */
    private fun deleteAttributes(ids: ArrayList<String>) {
        database?.let {
            try {
                // rawQuery runs the statement only once the cursor is moved
                // Older SQLite takes at most 999 parameters in one statement
                ids.chunked(999).forEach { chunk ->
                    it.rawQuery(
                        "DELETE FROM ATTRIBUTES " +
                                "WHERE eventId IN (${chunk.joinToString { "?" }})", chunk.toTypedArray()
                    ).let { cursor ->
                        cursor.moveToFirst()
                        cursor.close()
                    }
                }
            } catch (e: Exception) {
                WdkLogger.LogWriter.logError("Error while deleting attributes : ${e.localizedMessage ?: e.message}")
                locator.monitor().setCurrentEvent(
                    ProcessEvent.DatabaseEventDeletion(e.message)
                )
            }
        }
    }

    /**
     * Writes one ATTRIBUTES row per map entry, linked to the EVENTS row by eventId. Nothing is
     * written while database is null.
     */
    fun saveAttributes(id: Long, attributes: HashMap<String, String>) {
        database?.let {
            for ((key, value) in attributes.entries) {
                val attributeCv = ContentValues()
                attributeCv.put("eventId", id)
                attributeCv.put("key", key)
                attributeCv.put("value", value)
                it.insert("ATTRIBUTES", null, attributeCv)
            }
        }
    }

    /**
     * Returns an empty map when the event has no attribute rows, and null only when database is
     * null.
     */
    fun loadAttributes(eventId: Int): HashMap<String, String>? {
        val attributes: HashMap<String, String> = HashMap()
        database?.let {
            val attributesCursor = it.query(
                "ATTRIBUTES",
                arrayOf("key", "value"),
                "eventId = ?",
                arrayOf(eventId.toString()),
                null, null, null
            )
            if (attributesCursor.moveToFirst()) {
                do {
                    val key = attributesCursor.getString(
                        attributesCursor.getColumnIndexOrThrow("key")
                    )
                    val value = attributesCursor.getString(
                        attributesCursor.getColumnIndexOrThrow("value")
                    )
                    attributes[key] = value
                } while (attributesCursor.moveToNext())
                attributesCursor.close()
            }
            // This return exits loadAttributes itself, not just the let block.
            return attributes
        }
        return null
    }

    override fun deleteEvents(sequenceIds: List<String>) {
        // Buffered events have no rows yet, so nothing is marked before initialization.
        if (state != InitState.INITIALIZED) return
        // Throws NumberFormatException if any id is not numeric, before any database work. Only
        // the given sequence ids are marked as sent.
        val sortedIds: List<Long> = sequenceIds.map { it.toLong() }.sorted()
        // For example, ["12","3","7"] becomes [3, 7, 12] and is sent as one UPDATE with three
        // placeholders.
        database?.let {
            try {
                // rawQuery runs the statement only once the cursor is moved
                sortedIds.chunked(999).forEach { chunk ->
                    it.rawQuery(
                        "UPDATE EVENTS SET status = '1' " +
                                "WHERE sequenceId IN (${chunk.joinToString { "?" }})", chunk.map { id -> id.toString() }.toTypedArray()
                    ).let { cursor ->
                        cursor.moveToFirst()
                        cursor.close()
                    }
                }
            } catch (e: Exception) {
                locator.monitor().setCurrentEvent(
                    ProcessEvent.DatabaseEventUpdating(e.message)
                )
            }
            WdkLogger.LogWriter.logInfo("Success! Events with id's {${sequenceIds.joinToString()}} marked as sent")
        }
    }

    /**
     * Finds the newest unsent 'visit' row (highest id) whose visitid equals sequenceId, and loads
     * its attributes. Nothing happens when there is no such row or database is null.
     */
    override fun updateEvent(
        sequenceId: Long,
        location: EventLocation
    ) {
        var eventId: Int? = null
        var attributes: HashMap<String, String>? = null
        database?.let {
            val cursor: Cursor =
                it.rawQuery(
                    "SELECT id FROM EVENTS WHERE eventname = 'visit' AND status = '0' " +
                            "AND visitid = " + sequenceId +
                            " ORDER BY id DESC LIMIT 1", null
                )
            if (cursor.moveToFirst()) {
                val idIndex: Int = cursor.getColumnIndexOrThrow("id")
                eventId = cursor.getInt(idIndex)
                attributes = eventId?.let { loadAttributes(it) }
            }
            cursor.close()
        }
        // Coordinates are added only when neither geo key is present, so the first location
        // recorded is kept. A visit with an empty attribute map also gets them.
        if (attributes != null && attributes!!["geo:latitude"] == null && attributes!!["geo:longitude"] == null && eventId != null) {
            saveAttributes(
                eventId!!.toLong(),
                hashMapOf(
                    "geo:latitude" to location.latitude.toString(),
                    "geo:longitude" to location.longitude.toString()
                )
            )
        }
    }
}
