/*
 * True for a null JSONObject or one with no keys.
 */
package com.lansano.otpublishers.headless.Internal;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static boolean isNullOrEmpty(JSONObject value) {
        return value == null || value.length() == 0;
    }
}
