/*
 * Builds the opt-out field by giving each category in the fixed list a consent value, then passing
 * the map and the category order to the shared bit-string builder.
 */
package com.lansano.otpublishers.headless.gpp.templates;

import com.lansano.otpublishers.headless.gpp.GppConsentHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Builds the sensitive-data opt-out field: one 2-bit value per sensitive category, all 0 unless
 * "sensitiveDataProcessApplicable" is set in the general server data.
 */
public final class SensitiveDataOptOutBuilder {
    /**
     * The loop reads these names and the same array is passed to buildBitString, so one list
     * controls both the keys and the order.
     */
    private static final String[] CATEGORIES = {"race", "religion", "health", "sexualOrientation",
            "immigration", "genetic", "biometric", "geolocation"};

    private SensitiveDataOptOutBuilder() {
    }

    public static StringBuilder build(JSONObject general, JSONObject categoryIds, GppConsentHelper helper) {
        // optBoolean returns false when the key is absent, so a missing flag sets every category
        // to 0 instead of failing.
        boolean applicable = general.optBoolean("sensitiveDataProcessApplicable");
        HashMap<String, Integer> values = new HashMap<>();
        for (String category : CATEGORIES) {
            values.put(category, applicable ? helper.getConsentValue(categoryIds.optString(category)) : 0);
        }
        return GppConsentHelper.buildBitString(values, CATEGORIES);
    }
}
