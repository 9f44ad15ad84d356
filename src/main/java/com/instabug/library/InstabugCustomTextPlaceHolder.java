/*
 * A static map from Key to app-supplied text, guarded by the class lock. Setting a key again
 * replaces its text, and get returns null for a key never set.
 */
package com.instabug.library;

import java.util.EnumMap;
import java.util.Map;

/**
 * Texts the app puts in place of the SDK's own, by key.
 */
public class InstabugCustomTextPlaceHolder {

    public enum Key {
        FEATURES_REQUEST,
        SURVEYS_WELCOME_SCREEN_TITLE,
        SURVEYS_WELCOME_SCREEN_SUBTITLE,
        SURVEYS_WELCOME_SCREEN_BUTTON
    }

    private static final Map<Key, String> placeHolders = new EnumMap<>(Key.class);

    public static synchronized void set(Key key, String value) {
        placeHolders.put(key, value);
    }

    public static synchronized String get(Key key) {
        return placeHolders.get(key);
    }
}
