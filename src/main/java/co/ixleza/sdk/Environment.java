/*
 * Names two environments, staging and production, with no attached data.
 */
package co.ixleza.sdk;

/**
 * Environment
 */
public enum Environment {
    /**
     * Declaration order fixes ordinal values; reordering changes them.
     */
    STAGING,
    PROD
}
