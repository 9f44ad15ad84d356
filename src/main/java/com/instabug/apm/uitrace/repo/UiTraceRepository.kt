package com.instabug.apm.uitrace.repo

import android.content.ContentValues
import com.instabug.apm.cache.model.CachedUiTrace
import com.instabug.apm.handler.session.SessionObserverRegistry
import com.instabug.apm.uitrace.model.UiTraceEndParams
import com.instabug.apm.uitrace.model.UiTraceInitParams
import com.instabug.apm.uitrace.uihangs.FrameDropsMonitor
import com.instabug.library.internal.storage.cache.db.DatabaseManager

/**
 * The open UI traces by screen id. A trace starts the UI-hang monitor; when it ends, the monitor's dropped frames and
 * hangs go with it into `apm_ui_traces`, under the current session.
 */
class UiTraceRepository internal constructor(
    private val databaseManager: DatabaseManager,
    private val frameDropsMonitor: FrameDropsMonitor
) {
    private val openTraces = HashMap<String, UiTraceInitParams>()
    private val creationTimes = HashMap<String, Long>()
    private val lastInteractionTimes = HashMap<String, Long>()

    @Synchronized
    internal fun addTrace(screenId: String, params: UiTraceInitParams) {
        openTraces[screenId] = params
        frameDropsMonitor.stop()
        frameDropsMonitor.clearSnapshot()
        frameDropsMonitor.start()
    }

    @Synchronized
    internal fun endTrace(traceId: String, params: UiTraceEndParams): CachedUiTrace? {
        val trace = openTraces.remove(traceId) ?: return null
        frameDropsMonitor.stop()
        val snapshot = frameDropsMonitor.getSnapshot()
        frameDropsMonitor.clearSnapshot()
        val startMicro = creationTimes.remove(traceId) ?: lastInteractionTimes.remove(traceId) ?: trace.startTimeMicro
        val cached = CachedUiTrace(
            id = trace.traceId,
            name = trace.name,
            startTimeMicro = trace.timeStampMicros,
            totalDurationMicro = (params.elapsedTimeMicro - startMicro).coerceAtLeast(0),
            hangDurationMicro = snapshot?.uiHangsMicro ?: 0,
            droppedFramesMicro = snapshot?.droppedFramesMicro ?: 0
        )
        databaseManager.openDatabase().insert("apm_ui_traces", null, ContentValues().apply {
            put("id", cached.id)
            put("session_id", SessionObserverRegistry.currentSession?.id)
            put("name", cached.name)
            put("start_time_mu", cached.startTimeMicro)
            put("duration_mu", cached.totalDurationMicro)
            put("hang_duration_mu", cached.hangDurationMicro)
            put("dropped_frames_mu", cached.droppedFramesMicro)
            put("battery_level", trace.batteryLevel)
            trace.isPowerSaveModeEnabled?.let { put("power_save_mode", it) }
            put("orientation", trace.screenOrientation)
            put("refresh_rate", params.refreshRate)
            put("is_cold_start", params.isColdStart)
        })
        return cached
    }

    /** Drops the stored traces of a session once it has been synced and a new one has started. */
    fun clearByFirstSync(sessionId: String) {
        databaseManager.openDatabase().delete("apm_ui_traces", "session_id = ?", arrayOf(sessionId))
    }

    @Synchronized
    fun addActivityCreationTime(screenId: String, timeMicro: Long) {
        creationTimes[screenId] = timeMicro
    }

    @Synchronized
    fun saveLastInteractionTime(screenId: String, timeMicro: Long) {
        lastInteractionTimes[screenId] = timeMicro
    }
}
