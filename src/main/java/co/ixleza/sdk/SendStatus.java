/*
 * Two send states: PENDING while an item waits and SENT once it has gone.
 */
package co.ixleza.sdk;

public enum SendStatus {
    PENDING,
    SENT
}
