/*
 * Gates the public manual start and end session calls. Each call first checks that manual session
 * control is switched on, then checks the running session reported by InstabugCore. Only then does
 * it tell the Instabug delegate to start or end a session and emit the matching event to the
 * session manager. A rejected call logs an error under the IBG-Core tag and returns without
 * touching the delegate or the manager.
 */
package com.instabug.library.sessioncontroller

import com.instabug.library.InstabugDelegate
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.sessionV3.manager.SessionManager
import com.instabug.library.util.InstabugSDKLogger

internal object SessionControl {

    /**
     * These custom getters resolve the listener, delegate and manager again on every access, so
     * each call uses whatever the locator and singletons return at that moment.
     */
    private val sessionConfig: SessionControlListener
        get() = SessionControlServiceLocator.getSessionControlListener()

    private val instabugInstance: InstabugDelegate
        get() = InstabugDelegate.getInstance()

    private val sessionManager: SessionManager
        get() = SessionManager

    @JvmStatic
    fun isSessionControlEnabled(): Boolean {
        return sessionConfig.isControlSessionManually()
    }

    @JvmStatic
    fun startManualSession() {
        if (!isSessionControlEnabled()) {
            logSessionWarning("Manual session control feature is disabled, start a new session call is ignored!")
            return
        }
        if (InstabugCore.getRunningSession() != null) {
            logSessionWarning("Current session must end before starting a new one, start a new session call is ignored!")
            return
        }

        // The delegate call comes before the Start event is emitted, and endManualSession keeps
        // the same order for Stop.
        instabugInstance.startSession(true)
        sessionManager.emit(SessionEvent.Start(true))
    }

    @JvmStatic
    fun endManualSession() {
        if (!isSessionControlEnabled()) {
            logSessionWarning("Manual session control feature is disabled, end a session call is ignored!")
            return
        }
        if (InstabugCore.getRunningSession() == null) {
            logSessionWarning("There is no running session to end, end a session call is ignored!")
            return
        }

        instabugInstance.endSession()
        sessionManager.emit(SessionEvent.Stop())
    }

    private fun logSessionWarning(message: String) {
        InstabugSDKLogger.e("IBG-Core", message)
    }
}
