/*
 * Holds the on/off state type that the core stores per feature.
 */
package com.instabug.library;

public class Feature {
    public enum State {
        ENABLED,
        DISABLED
    }
}
