package com.instabug.apm.cache.model

/** An ended UI trace. Times in microseconds. */
data class CachedUiTrace(
    val id: Long,
    val name: String,
    val startTimeMicro: Long,
    val totalDurationMicro: Long,
    val hangDurationMicro: Long,
    val droppedFramesMicro: Long
)
