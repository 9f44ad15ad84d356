/*
 * Keeps the open traces in memory, keyed by the screen id given to addTrace, and mirrors each one
 * as a row in apm_ui_traces. addTrace inserts the row and restarts the frame monitor, and endTrace
 * removes the open trace, reads the monitor and updates that row. Creation and interaction times
 * set beforehand only change where the duration is counted from. endTrace must be called with the
 * key used in addTrace, or it does nothing.
 */
package com.instabug.apm.uitrace.repo

import android.content.ContentValues
import com.instabug.apm.cache.model.CachedUiTrace
import com.instabug.apm.handler.session.SessionObserverRegistry
import com.instabug.apm.uitrace.model.UiTraceEndParams
import com.instabug.apm.uitrace.model.UiTraceInitParams
import com.instabug.apm.uitrace.uihangs.FrameDropsMonitor
import com.instabug.library.internal.storage.cache.db.DatabaseManager

/**
 * The open UI traces by screen id, each stored in `apm_ui_traces` under the current session as it starts. A trace
 * starts the UI-hang monitor; when it ends, its duration and the monitor's dropped frames and hangs are stored with it.
 */
class UiTraceRepository internal constructor(
    private val databaseManager: DatabaseManager,
    private val frameDropsMonitor: FrameDropsMonitor
) {
    /**
     * The keys are the screen ids passed to addTrace, and endTrace looks them up with its traceId
     * argument.
     */
    private val openTraces = HashMap<String, UiTraceInitParams>()
    private val creationTimes = HashMap<String, Long>()
    private val lastInteractionTimes = HashMap<String, Long>()

    /**
     * Synchronized with endTrace and the time setters, so map changes and monitor restarts are not
     * interleaved.
     */
    @Synchronized
    internal fun addTrace(screenId: String, params: UiTraceInitParams) {
        // Adding the same screen id again replaces the open trace in memory, while the earlier row
        // stays in the table.
        openTraces[screenId] = params
        databaseManager.openDatabase().insert("apm_ui_traces", null, ContentValues().apply {
            put("id", params.traceId)
            // Null when no session is current.
            put("session_id", SessionObserverRegistry.currentSession?.id)
            put("name", params.name)
            put("start_time_mu", params.timeStampMicros)
            put("battery_level", params.batteryLevel)
            // The column is left unset when the power-save state is unknown.
            params.isPowerSaveModeEnabled?.let { put("power_save_mode", it) }
            put("orientation", params.screenOrientation)
        })
        // Stop, clear, start: the monitor counts only from this trace's start, with anything
        // gathered for an earlier screen thrown away.
        frameDropsMonitor.stop()
        frameDropsMonitor.clearSnapshot()
        frameDropsMonitor.start()
    }

    @Synchronized
    internal fun endTrace(traceId: String, params: UiTraceEndParams): CachedUiTrace? {
        // An unknown or already-ended id returns null and leaves the monitor and the table
        // untouched.
        val trace = openTraces.remove(traceId) ?: return null
        // The monitor is stopped before its snapshot is read and cleared afterwards, so the next
        // trace starts from nothing.
        frameDropsMonitor.stop()
        val snapshot = frameDropsMonitor.getSnapshot()
        frameDropsMonitor.clearSnapshot()
        val interactionMicro = lastInteractionTimes.remove(traceId) // removed in every case, so no later trace starts from it
        // The start is the creation time if one was recorded, else the last interaction time, else
        // the trace's own start. For example, creation at 1,000 and elapsedTimeMicro 4,500 give a
        // duration of 3,500, and an end before the start gives 0.
        val startMicro = creationTimes.remove(traceId) ?: interactionMicro ?: trace.startTimeMicro
        val cached = CachedUiTrace(
            id = trace.traceId,
            name = trace.name,
            startTimeMicro = trace.timeStampMicros,
            totalDurationMicro = (params.elapsedTimeMicro - startMicro).coerceAtLeast(0),
            hangDurationMicro = snapshot?.uiHangsMicro ?: 0,
            droppedFramesMicro = snapshot?.droppedFramesMicro ?: 0
        )
        val values = ContentValues().apply {
            put("duration_mu", cached.totalDurationMicro)
            put("hang_duration_mu", cached.hangDurationMicro)
            put("dropped_frames_mu", cached.droppedFramesMicro)
            put("refresh_rate", params.refreshRate)
            put("is_cold_start", params.isColdStart)
        }
        // Updates the row that addTrace inserted with the same id. If no row matches, nothing is
        // stored, and the trace is still returned.
        databaseManager.openDatabase().update("apm_ui_traces", values, "id = ?", arrayOf(cached.id.toString()))
        return cached
    }

    /** Drops the stored traces of a session once it has been synced and a new one has started. */
    fun clearByFirstSync(sessionId: String) {
        // Not synchronized, and it leaves the open traces in memory as they are: only rows are
        // deleted.
        databaseManager.openDatabase().delete("apm_ui_traces", "session_id = ?", arrayOf(sessionId))
    }

    @Synchronized
    fun addActivityCreationTime(screenId: String, timeMicro: Long) {
        // Overwrites any earlier time for the screen, and the screen's next endTrace takes it and
        // removes it.
        creationTimes[screenId] = timeMicro
    }

    @Synchronized
    fun saveLastInteractionTime(screenId: String, timeMicro: Long) {
        // Kept until the screen's next endTrace, and used there only when no creation time was
        // recorded.
        lastInteractionTimes[screenId] = timeMicro
    }
}
