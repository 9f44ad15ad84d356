/*
 * Holds observers in a copy-on-write set, so each notification iterates a snapshot and observers
 * may register or unregister during a callback.
 */
package com.instabug.apm.handler.session

import com.instabug.library.model.common.Session
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The session observers, and the current core session. [onNewSession] is called when a core session starts:
 * every observer hears of it with the session that ran before.
 */
object SessionObserverRegistry {
    private val observers = CopyOnWriteArraySet<SessionObserver>()

    @Volatile
    var currentSession: Session? = null
        private set

    @JvmStatic
    fun register(observer: SessionObserver) {
        observers.add(observer)
    }

    @JvmStatic
    fun unregister(observer: SessionObserver) {
        observers.remove(observer)
    }

    @JvmStatic
    fun onNewSession(session: Session) {
        // The swap happens under the lock, so concurrent calls each get a distinct previous
        // session; observers are told outside the lock. On the first call there is no previous
        // session, so the new one is passed as both arguments.
        val running = synchronized(this) { currentSession.also { currentSession = session } }
        observers.forEach { it.onNewSessionStarted(running ?: session, session) }
    }
}
