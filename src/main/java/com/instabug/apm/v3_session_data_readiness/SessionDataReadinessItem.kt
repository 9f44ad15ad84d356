/*
 * Starts ready. refresh only clears the flag, and no code shown here sets it back.
 */
package com.instabug.apm.v3_session_data_readiness

/** Whether a core session's data is ready to be sent; a feature that still adds to it refreshes it (not ready). */
class SessionDataReadinessItem {
    @Volatile
    var isReady: Boolean = true
        private set

    fun refresh() {
        isReady = false
    }
}
