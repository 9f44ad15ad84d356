/*
 * A filter takes v3 session ids and returns those ready to sync; allFilter passes all of them,
 * noneFilter holds all back.
 */
package com.instabug.library.sessionV3.sync

/** Picks, of the given v3 session ids, those whose data is ready to be sent. */
fun interface SessionBatchingFilter {
    fun filter(sessionIds: List<String>): List<String>
}

/** Every session is ready. */
val allFilter = SessionBatchingFilter { it }

/** No session is ready yet. */
val noneFilter = SessionBatchingFilter { emptyList() }
