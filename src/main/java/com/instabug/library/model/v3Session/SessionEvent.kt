/*
 * A sealed class, so a when over SessionEvent is exhaustive with just its Start and Stop branches.
 */
package com.instabug.library.model.v3Session

/** A change of the SDK's session: a start (manual or not, and why) or a stop. */
sealed class SessionEvent {
    class Start(val isManual: Boolean, val startReason: Int = 0, val payload: Any? = null) : SessionEvent()
    class Stop : SessionEvent()
}
