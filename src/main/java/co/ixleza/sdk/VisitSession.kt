package co.ixleza.sdk

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Holds a visit's ids and last update time; isExpired is true once updatedAt plus the timeout in
 * seconds has passed.
 */
data class VisitSession(
    val visitId: VisitId,
    val lastVisitId: VisitId?,
    var updatedAt: Date
) {
    fun isExpired(visitTimeoutSeconds: Long): Boolean {
        val timeOfLastVisit = updatedAt.time
        val timeout = timeOfLastVisit + TimeUnit.SECONDS.toMillis(visitTimeoutSeconds)
        val now = Date().time
        return timeout < now
    }
}
