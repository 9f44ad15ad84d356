package com.instabug.apm.appflow.model

/** A flow as it starts. */
data class AppFlowInsertionModel(
    val name: String,
    val startTimeMicro: Long,
    val apmSessionId: String?,
    val appLaunchId: String,
    val isBackground: Boolean
)
