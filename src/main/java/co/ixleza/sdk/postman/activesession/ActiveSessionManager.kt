/*
 * Opens an ActiveSession while the app is in the foreground. Once the app is no longer in the
 * foreground, it stamps the session's end time, closes it and reports each transition to the
 * callbacks given in setCallbacks. At most one session is open at a time: starting is skipped
 * while one exists, and ending clears it before notifying. Nothing starts until setCallbacks runs.
 */
package co.ixleza.sdk.postman.activesession

import co.ixleza.sdk.ActiveSession
import co.ixleza.sdk.CallbackPair
import co.ixleza.sdk.Emitter
import co.ixleza.sdk.di.DiContainer
import java.util.Date

/**
 * Keeps track of the active session.
 */
class ActiveSessionManager(diContainer: DiContainer) : CallbackPair {

    companion object {
        @JvmField
        var instance: ActiveSessionManager? = null
    }

    private var onSessionStart: ((ActiveSession) -> Unit)? = null
    private var onSessionEnd: ((ActiveSession) -> Unit)? = null
    private var session: ActiveSession? = null
    private val locator: Emitter = diContainer

    override fun setCallbacks(onSessionStart: (ActiveSession) -> Unit, onSessionEnd: (ActiveSession) -> Unit) {

        this.onSessionStart = onSessionStart
        this.onSessionEnd = onSessionEnd
        // Covers the case where the app is already in the foreground when the callbacks are set.
        startSession()

        (locator as DiContainer).appLifecycle()
            .registerCallbacks({
                resumeSession()
            }, {
                finishSessionIfInactive()
            })
    }

    /**
     * Ending is skipped if the app is in the foreground again or if no session or end callback
     * exists.
     */
    private fun finishSessionIfInactive() {
        if (!((locator as DiContainer).appLifecycle().isInForeground())) {
            val session = session ?: return
            val onSessionEnd = onSessionEnd ?: return
            session.endedAt = Date()
            // Cleared before onSessionEnd runs, so a start triggered from inside that callback
            // opens a fresh session.
            this.session = null
            onSessionEnd.invoke(session)
        }
    }

    private fun resumeSession() {
        startSession()
    }

    private fun startSession() {
        if ((locator as DiContainer).appLifecycle().isInForeground()) {
            // Prevents duplicate starts, for example repeated resume events while a session is
            // already open.
            if (session == null) {
                val session = ActiveSession(Date())
                this.session = session
                onSessionStart?.invoke(session)
            }
        }
    }

}
