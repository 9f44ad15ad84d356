/*
 * Keeps one shared bus for screenshot analytics events; subscribe registers a MonitoringContract's
 * onNewEvent as the handler and returns the bus's IBGDisposable for it.
 */
package com.instabug.library.screenshot.subscribers

import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.core.eventbus.instabugeventbus.IBGEventBus
import com.instabug.library.screenshot.analytics.AnalyticsEvent
import com.instabug.library.sessionreplay.monitoring.MonitoringContract

/** The screenshot capturing's analytics events, handed to session replay's monitor. */
internal object ScreenshotsAnalyticsEventBus : IBGEventBus<AnalyticsEvent>() {
    fun subscribe(subscriber: MonitoringContract): IBGDisposable = subscribe(subscriber::onNewEvent)
}
