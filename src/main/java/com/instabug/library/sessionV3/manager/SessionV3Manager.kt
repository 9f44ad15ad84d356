package com.instabug.library.sessionV3.manager

import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.sessionV3.sync.SessionBatchingFilter
import com.instabug.library.sessionV3.sync.allFilter
import com.instabug.library.util.InstabugSDKLogger

/** Keeps the session events of the SDK's v3 sessions, the last first: whether one runs, and how it began. */
class SessionV3Manager private constructor() {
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

    companion object {
        @JvmField
        val instance = SessionV3Manager()
    }
}

/** The v3 session events, as the features emit them. */
object SessionManager {
    fun emit(event: SessionEvent) = SessionV3Manager.instance.handleEvent(event)
}
