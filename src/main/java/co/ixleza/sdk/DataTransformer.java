/*
 * Contract for taking a set of EventModification rules and transforming single EventEntity
 * objects.
 */
package co.ixleza.sdk;

import java.util.Set;

public interface DataTransformer {
    void applyFilter(Set<EventModification> rules);

    EventEntity transform(EventEntity event);
}
