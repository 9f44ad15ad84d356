package com.instabug.apm.cache.model

import com.instabug.apm.appflow.model.AppFlow

/** An APM session as it is sent: its counters, app flows and execution traces. */
class SessionCacheModel(
    val id: String,
    val executionCounter: ExecutionCounterModel? = null,
    var appFlows: List<AppFlow>? = null,
    val executionTraces: List<Long>? = null
)
