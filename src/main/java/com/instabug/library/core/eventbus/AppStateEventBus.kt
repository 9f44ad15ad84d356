package com.instabug.library.core.eventbus

import com.instabug.library.core.eventbus.instabugeventbus.IBGEventBus

/**
 * Bus of app-state changes: foreground when the first activity starts, background when the last one stops.
 */
object AppStateEventBus : IBGEventBus<AppStateEvent>()
