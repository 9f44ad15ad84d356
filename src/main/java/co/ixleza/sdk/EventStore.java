package co.ixleza.sdk;

import java.util.List;

import co.ixleza.sdk.models.StoredEvent;

/**
 * Store for events waiting to be sent. clear() empties it entirely.
 */
public interface EventStore {
    void clear();

    List<StoredEvent> getEvents();

    void store(StoredEvent event);
}
