/*
 * Turns the shared app state event bus into callbacks for registered listeners. Events pass
 * through distinctBy, keyed on the event's class, and nothing is delivered until startListening
 * subscribes. Each event is handed out on the executor together with the event recorded before it.
 * The dispatcher then stores it as the new last event, which lastAppStateEvent exposes.
 */
package com.instabug.apm.appStateDispacher

import com.instabug.library.core.eventbus.AppStateEvent
import com.instabug.library.core.eventbus.AppStateEventBus
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.core.eventbus.instabugeventbus.operators.distinctBy
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executor

class AppStateDispatcher(private val executor: Executor) {
    private val distinctEvents =
        AppStateEventBus.distinctBy(AppStateEventKeySelector)
    /**
     * Weak keys mean registering does not keep a listener alive. The synchronized wrapper does not
     * guard iteration, which is why dispatch locks the set itself.
     */
    private val listeners: MutableSet<AppStateListener> =
        Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
    private var lastEvent: AppStateEvent? = null
    /**
     * Read under the dispatcher's own lock because the executor thread writes it in
     * updateLastEvent.
     */
    val lastAppStateEvent: AppStateEvent?
        get() = synchronized(this) {
            lastEvent
        }
    private var subscription: IBGDisposable? = null

    fun startListening() {
        // Repeated calls keep the first subscription instead of subscribing again.
        if (subscription == null) {
            subscription = distinctEvents.subscribe {
                dispatchAndUpdateCurrentState(it)
            }
        }
    }

    fun register(listener: AppStateListener) {
        addListener(listener)
    }

    fun unregister(listener: AppStateListener) {
        removeListener(listener)
    }

    fun addListener(listener: AppStateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AppStateListener) {
        listeners.remove(listener)
    }

    private fun updateLastEvent(newEvent: AppStateEvent) {
        synchronized(this) {
            lastEvent = newEvent
        }
    }

    private fun dispatchAndUpdateCurrentState(newAppState: AppStateEvent) {
        executor.execute {
            synchronized(listeners) {
                listeners.forEach {
                    it.onAppStateEvent(
                        AppStateEvents(
                            newAppState,
                            lastAppStateEvent
                        )
                    )
                }
            }

            // Runs only after every listener is called. So if foreground follows background, each
            // listener gets (foreground, background) before foreground becomes the last event.
            updateLastEvent(newAppState)
        }
    }
}
