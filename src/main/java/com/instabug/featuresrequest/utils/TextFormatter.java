/*
 * Capitalises the first character of a display label.
 */
package com.instabug.featuresrequest.utils;

import java.util.Locale;

public abstract class TextFormatter {
    /**
     * Capitalizes the first letter, so a label reads as a title in the sort list.
     */
    public static String format(String text) {
        // Null and empty text come back unchanged, so substring(0, 1) never runs on an empty
        // string.
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
