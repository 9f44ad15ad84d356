/*
 * Declares a readiness callback, connecting for a WebsiteId with a callback that gets a
 * SessionConfig and a set of EventModification, reading the session, and release.
 */
package co.ixleza.sdk;

import kotlin.Unit;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Interface Initializer
 */
public interface Initializer {
    void onReady(@NotNull Function0<Unit> callback);
    void connect(@NotNull WebsiteId websiteId, @NotNull Function2<? super SessionConfig, ? super Set<EventModification>, Unit> callback);
    @NotNull
    SessionConfig getSession();
    void release();
}
