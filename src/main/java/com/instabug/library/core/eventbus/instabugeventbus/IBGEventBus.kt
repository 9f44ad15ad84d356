/*
 * Subscribers sit in a copy-on-write list, so subscribing or disposing during a post leaves the
 * post in progress unchanged.
 */
package com.instabug.library.core.eventbus.instabugeventbus

import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A plain event bus: each posted event goes to every subscriber, on the posting thread.
 */
open class IBGEventBus<T> {
    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()

    open fun post(event: T) {
        subscribers.forEach { it(event) }
    }

    /**
     * Open so that wrappers such as distinctBy can replace how subscribing works.
     */
    open fun subscribe(subscriber: (T) -> Unit): IBGDisposable {
        subscribers.add(subscriber)
        return IBGDisposable { subscribers.remove(subscriber) }
    }
}
