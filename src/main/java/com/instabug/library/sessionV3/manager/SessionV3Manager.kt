/*
 * Keeps v3 session state in one shared SessionV3Manager: the last emitted event, the batching
 * filter, and rating-dialog data by session id. Features go through SessionManager. emit replaces
 * the last event. reportEvent turns a rating-dialog event into JSON, lets the recorder decorate it
 * and files it under the running session's id.
 */
package com.instabug.library.sessionV3.manager

import com.instabug.library.core.InstabugCore
import com.instabug.library.model.v3Session.SessionDTO
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.model.v3Session.V3SessionEvent
import com.instabug.library.sessionV3.di.SessionDependencies
import com.instabug.library.sessionV3.ratingDialogDetection.RatingDialogDataMapper
import com.instabug.library.sessionV3.sync.SessionBatchingFilter
import com.instabug.library.sessionV3.sync.allFilter
import com.instabug.library.util.InstabugSDKLogger
import java.util.concurrent.ConcurrentHashMap

/** Keeps the session events of the SDK's v3 sessions, the last first: whether one runs, and how it began. */
class SessionV3Manager private constructor() {
    /**
     * Volatile so every thread reads the newest event; only handleEvent writes it.
     */
    @Volatile
    var lastEvent: SessionEvent? = null
        private set

    /** Picks the sessions whose data (their linked incidents) is ready to be sent. */
    @Volatile
    var dataReadinessFilter: SessionBatchingFilter = allFilter

    fun handleEvent(event: SessionEvent) {
        lastEvent = event
        InstabugSDKLogger.v("IBG-Core", "v3 session event: ${event.javaClass.simpleName}")
    }

    /**
     * Concurrent because reports and reads may come from different threads; this class never
     * removes an entry.
     */
    private val ratingDialogs = ConcurrentHashMap<String, String>()

    /** The in-app review dialog's data (JSON) kept with the session, if one was reported in it. */
    fun getRatingDialogData(sessionId: String): String? = ratingDialogs[sessionId]

    internal fun attachRatingDialog(sessionId: String, data: String, overwrite: Boolean) {
        // Without overwrite, putIfAbsent keeps the session's first data and ignores later ones.
        if (overwrite) ratingDialogs[sessionId] = data else ratingDialogs.putIfAbsent(sessionId, data)
    }

    companion object {
        @JvmField
        val instance = SessionV3Manager()
    }
}

/** The v3 session events, as the features emit them. */
object SessionManager {
    fun emit(event: SessionEvent) = SessionV3Manager.instance.handleEvent(event)

    /** The running session, if any. */
    val currentSession: SessionDTO?
        get() = InstabugCore.getRunningSession()

    /**
     * Keeps a feature's event with the running session: the rating dialog's data as JSON, decorated
     * by the rating dialog recorder; with [overwrite], it replaces an earlier one of the session.
     */
    internal fun reportEvent(event: V3SessionEvent, overwrite: Boolean) {
        // With no running session the event is dropped, not queued.
        val session = currentSession ?: return
        when (event) {
            is V3SessionEvent.RatingDialog -> {
                val json = RatingDialogDataMapper().map(event.data)
                // nanoTime / 1000 gives monotonic microseconds, the recorder's unit; a null from
                // the recorder falls back to the plain JSON.
                val data = SessionDependencies.instance.ratingDialogRecorder.decorateRatingData(System.nanoTime() / 1000L, json) ?: json
                SessionV3Manager.instance.attachRatingDialog(session.id, data, overwrite)
            }
        }
    }
}
