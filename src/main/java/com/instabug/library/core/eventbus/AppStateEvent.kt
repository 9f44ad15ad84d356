/*
 * Two event types with no data; each post makes a new instance, so subscribers tell them apart by
 * class, not by equality.
 */
package com.instabug.library.core.eventbus

/**
 * The app's foreground/background state, as published on [AppStateEventBus].
 */
sealed class AppStateEvent {
    class ForegroundAppStateEvent : AppStateEvent()
    class BackgroundAppStateEvent : AppStateEvent()
}
