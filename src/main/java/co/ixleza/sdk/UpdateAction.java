/*
 * Names two kinds of update action: REPLACE and REMOVE.
 */
package co.ixleza.sdk;

public enum UpdateAction {
    REPLACE,
    REMOVE
}
