/*
 * Keeps at most one running session in the core. startSession stores a session with a random UUID
 * and the current time, then posts SessionStarted. endSession clears it and posts the two finished
 * events. Both methods lock the singleton, so the check and the set cannot interleave between
 * threads. InstabugDelegate forwards its calls to the same singleton.
 */
package com.instabug.library

import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.model.v3Session.SessionDTO
import com.instabug.library.util.TimeUtils
import java.util.UUID

/** Starts and ends the SDK's running session, and tells the core's subscribers. */
class CoreSessionManager private constructor() {
    @Synchronized
    fun startSession() {
        // A start while a session runs is a no-op, so subscribers see SessionStarted once per
        // session.
        if (InstabugCore.getRunningSession() != null) return
        InstabugCore.setRunningSession(SessionDTO(UUID.randomUUID().toString(), TimeUtils.currentTimeMillis()))
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.Session.SessionStarted)
    }

    @Synchronized
    fun endSession() {
        // Ending with no running session posts nothing.
        if (InstabugCore.getRunningSession() == null) return
        InstabugCore.setRunningSession(null)
        // Subscribers get SessionFinished before V3SessionFinished, both on the calling thread.
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.Session.SessionFinished)
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.V3Session.V3SessionFinished)
    }

    companion object {
        private val manager = CoreSessionManager()

        @JvmStatic
        fun getInstance(): CoreSessionManager = manager
    }
}

/** The SDK instance as its features see it: its sessions go to the core's session manager. */
class InstabugDelegate private constructor() {
    fun startSession(isManual: Boolean) = CoreSessionManager.getInstance().startSession()

    fun endSession() = CoreSessionManager.getInstance().endSession()

    companion object {
        private val delegate = InstabugDelegate()

        @JvmStatic
        fun getInstance(): InstabugDelegate = delegate
    }
}
