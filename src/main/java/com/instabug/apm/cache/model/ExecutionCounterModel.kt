package com.instabug.apm.cache.model

/** Counts of a session's traces: all that were recorded, and how many may be sent. */
class ExecutionCounterModel(
    var totalCount: Int = 0,
    var totalLimit: Int = 0,
    var crossCount: Int = 0,
    var crossLimit: Int = 0
)
