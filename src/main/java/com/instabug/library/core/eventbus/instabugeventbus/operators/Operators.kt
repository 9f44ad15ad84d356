/*
 * Adds distinctBy, which wraps a bus so that each subscriber gets only events whose key changed
 * since the last event it saw.
 */
package com.instabug.library.core.eventbus.instabugeventbus.operators

import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.core.eventbus.instabugeventbus.IBGEventBus

/**
 * A view of the bus that passes an event on only when its key differs from the previous event's key.
 */
fun <T, K> IBGEventBus<T>.distinctBy(keySelector: (T?) -> K): IBGEventBus<T> {
    val upstream = this
    return object : IBGEventBus<T>() {
        override fun subscribe(subscriber: (T) -> Unit): IBGDisposable {
            // State is per subscriber and each one starts fresh, so its first event always passes.
            // For example, keys A, A, B deliver A, then B.
            var hasLast = false
            var lastKey: K? = null
            return upstream.subscribe { event ->
                val key = keySelector(event)
                // Locks on the wrapper bus so the compare and store stay atomic across posting
                // threads; the subscriber runs outside the lock.
                val changed = synchronized(this) {
                    (!hasLast || key != lastKey).also { hasLast = true; lastKey = key }
                }
                if (changed) subscriber(event)
            }
        }
    }
}
