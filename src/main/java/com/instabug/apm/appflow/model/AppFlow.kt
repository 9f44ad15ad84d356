package com.instabug.apm.appflow.model

/** A stored app flow with its attributes. Times in microseconds; end reason -1 while it runs normally. */
data class AppFlow(
    val id: Long,
    val name: String,
    val startTimeMicro: Long,
    val endTimeMicro: Long?,
    val isEnded: Boolean,
    val endReason: Int,
    val isBackground: Boolean,
    val coreSessionId: String?,
    val attributes: Map<String, String>
)
