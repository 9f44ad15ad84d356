package com.instabug.library.model.v3Session

/** A session of the SDK, known by its id. */
data class SessionDTO(val id: String, val startedAt: Long)
