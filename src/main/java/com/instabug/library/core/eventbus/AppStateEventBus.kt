/*
 * A singleton bus that turns the tracking delegate's foreground and background callbacks into
 * AppStateEvent posts.
 */
package com.instabug.library.core.eventbus

import com.instabug.library.core.eventbus.instabugeventbus.IBGEventBus
import com.instabug.library.tracking.InstabugInternalTrackingDelegate

/**
 * Bus of app-state changes, as the core's activity tracking sees them: foreground when the first activity starts,
 * background when the last one stops.
 */
object AppStateEventBus : IBGEventBus<AppStateEvent>() {
    /**
     * The listener is added when the object is first accessed, so changes before that are never
     * posted.
     */
    init {
        InstabugInternalTrackingDelegate.getInstance().addAppStateListener(object : InstabugInternalTrackingDelegate.AppStateListener {
            override fun onForeground() = post(AppStateEvent.ForegroundAppStateEvent())

            override fun onBackground() = post(AppStateEvent.BackgroundAppStateEvent())
        })
    }
}
