/*
 * Resolves the text shown for a placeholder key, falling back to a default that the caller
 * supplies.
 */
package com.instabug.library.util;

import com.instabug.library.InstabugCustomTextPlaceHolder;

public class PlaceHolderUtils {
    /**
     * The app's text for the key when it set a non-empty one, else the SDK's default.
     */
    public static String getPlaceHolder(InstabugCustomTextPlaceHolder.Key key, String defaultValue) {
        String value = InstabugCustomTextPlaceHolder.get(key);
        // Whitespace counts as empty, so "  " gives the default.
        return value == null || value.trim().isEmpty() ? defaultValue : value;
    }
}
