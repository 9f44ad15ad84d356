package co.ixleza.sdk;

/**
 * Environment
 */
public enum Environment3 {
    /**
     * Declaration order fixes ordinal values; reordering changes them.
     */
    STAGING,
    PROD
}
