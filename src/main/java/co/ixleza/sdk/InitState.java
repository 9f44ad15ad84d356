/*
 * Lists the four states an initialization can be in, including failure.
 */
package co.ixleza.sdk;

/**
 * Initialization state.
 */
public enum InitState {
    CLOSED,
    INITIALIZING,
    INITIALIZED,
    FAILED_INITIALIZATION
}
