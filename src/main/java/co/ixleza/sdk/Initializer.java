package co.ixleza.sdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Interface Initializer
 */
public interface Initializer {
    /**
     * The callback takes no arguments and returns Unit.
     */
    void onReady(@NotNull Function0<Unit> callback);
    void connect(@NotNull WebsiteId websiteId, @NotNull Ixleza$$ExternalSyntheticLambda0 callback);
    @NotNull
    SessionConfig getSession();
    /**
     * Counterpart to connect.
     */
    void release();
}
