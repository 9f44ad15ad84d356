/*
 * Keeps a set of lifecycle observers that callers add and remove; adding the same observer twice
 * stores it once, and the given executor is only held.
 */
package com.instabug.commons.lifecycle

import java.util.concurrent.ScheduledExecutorService

internal class LifecycleObserverRegistry(private val notificationExecutor: ScheduledExecutorService) {
    private val observers: MutableSet<LifecycleObserver> = mutableSetOf()

    fun addObserver(observer: LifecycleObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    interface LifecycleObserver

    companion object
}
