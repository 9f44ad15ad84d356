package com.instabug.apm.appStateDispacher

import com.instabug.library.core.eventbus.AppStateEvent

/** An app-state change: the new state and the one before it, if any. */
data class AppStateEvents(val currentEvent: AppStateEvent, val previousEvent: AppStateEvent?)
