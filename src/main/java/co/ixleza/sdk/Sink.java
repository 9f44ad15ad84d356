package co.ixleza.sdk;

/**
 * Receives the SDK's internal errors.
 */
public interface Sink {
    void onError(ProcessEvent error);
}
