/*
 * Implementers get onNewSessionStarted calls once registered. The default methods add them to and
 * remove them from the shared registry, whose set ignores a second registration.
 */
package com.instabug.apm.handler.session;

import com.instabug.library.model.common.Session;

/**
 * Told when a new core session starts; registers itself with {@link SessionObserverRegistry}.
 */
public interface SessionObserver {
    void onNewSessionStarted(Session runningSession, Session newSession);

    default void registerSessionObserver() {
        SessionObserverRegistry.register(this);
    }

    default void unregisterSessionObserver() {
        SessionObserverRegistry.unregister(this);
    }
}
