/*
 * Declares saving events by id, checking for pending events, and flushing them.
 */
package co.ixleza.sdk;

public interface EventSink {
    void saveEvent(long eventId, Identifiable event);
    boolean hasPendingEvents();
    void flush();
}
