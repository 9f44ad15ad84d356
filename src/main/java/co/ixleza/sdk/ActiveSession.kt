/*
 * Holds a session's start time and an optional end time that can be set later.
 */
package co.ixleza.sdk

import java.util.Date

data class ActiveSession(
        val startedAt: Date,
        var endedAt: Date? = null
)
