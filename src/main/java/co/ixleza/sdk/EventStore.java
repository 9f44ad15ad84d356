/*
 * Contract for storing AnalyticsEvent2 objects one at a time, reading them back as a list and
 * clearing them.
 */
package co.ixleza.sdk;

import java.util.List;

import co.ixleza.sdk.models.AnalyticsEvent2;

public interface EventStore {
    void clear();

    List<AnalyticsEvent2> getEvents();

    void store(AnalyticsEvent2 event);
}
