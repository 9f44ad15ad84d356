package com.instabug.crash.models

/** What the app is told of a sent crash report. */
data class CrashMetadata(
    val sessionId: String?,
    val exceptionClassName: String,
    val type: String,
    val message: String?,
    val userAttributes: Map<String, String>?,
)
