/*
 * True for a null string or one of length zero; whitespace counts as content.
 */
package com.lansano.otpublishers.headless.Internal;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
