package com.instabug.early_crash.model

import com.instabug.library.model.State

/** A crash caught before the SDK was built: its state, time, title (the error as JSON) and threads. */
class EarlyCrashModel(
    val reportedAt: Long,
    val state: State? = null,
    val title: String? = null,
    val threadsDetails: String? = null,
)
