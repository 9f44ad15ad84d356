/*
 * A global list of event callbacks. post calls each one on the caller's thread, in subscription
 * order.
 */
package com.instabug.library.core.eventbus.coreeventbus

import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import java.util.concurrent.CopyOnWriteArrayList

/** The core events bus: subscribers get every event posted after they subscribe. */
object IBGCoreEventSubscriber {
    private val subscribers = CopyOnWriteArrayList<(IBGSdkCoreEvent) -> Unit>()

    @JvmStatic
    fun subscribe(subscriber: (IBGSdkCoreEvent) -> Unit): IBGDisposable {
        subscribers.add(subscriber)
        // Removal is by equality and takes the first match, so one lambda subscribed twice needs
        // two disposals.
        return IBGDisposable { subscribers.remove(subscriber) }
    }

    @JvmStatic
    fun post(event: IBGSdkCoreEvent) {
        subscribers.forEach { it(event) }
    }
}
