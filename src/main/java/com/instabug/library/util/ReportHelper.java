/*
 * Serializes the attributes an app added to a report into JSON text, so {plan=pro} becomes
 * {"plan":"pro"}; key order follows the HashMap and isn't fixed.
 */
package com.instabug.library.util;

import org.json.JSONObject;

import java.util.HashMap;

/** Turns what the app added to a report into the report state's form. */
public final class ReportHelper {

    private ReportHelper() {
    }

    /** The user attributes appended to a report, as JSON text. */
    public static String getUserAppendedAttributes(HashMap<String, String> attributes) {
        return new JSONObject(attributes).toString();
    }
}
