/*
 * Contract for sending an event for an ObserverV2, either alone or together with two string ids.
 */
package co.ixleza.sdk;

public interface EventSender {
    void sendEvent(ObserverV2 observer);

    void sendEventWithIds(ObserverV2 observer, String firstId, String secondId);
}
