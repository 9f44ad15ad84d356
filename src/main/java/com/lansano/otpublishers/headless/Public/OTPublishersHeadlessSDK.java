/*
 * Reads the stored vendor lists for the UI. Each call opens the default preference file and, when
 * R$id.a(context) is true, wraps it in DualSharedPreferences for the id stored under
 * OT_ACTIVE_PROFILE_ID before reading OT_VENDORS_UI.
 */
package com.lansano.otpublishers.headless.Public;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.appcompat.R$id;

import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.Internal.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the headless consent SDK. The vendor lists for the UI are kept in the user's
 * preferences under OT_VENDORS_UI as {"iab": {...}, "google": {...}, "general": {...}}, each a map
 * of vendor id to {"name", "consent" (1 given, 0 withdrawn), "purposes": [...]}.
 */
public class OTPublishersHeadlessSDK {
    private final Context context;

    public OTPublishersHeadlessSDK(@NonNull Context context) {
        // Only the application context is held, so an Activity passed in is not kept alive by the
        // SDK.
        this.context = context.getApplicationContext();
    }

    /** The vendor list of the type ("iab", "google" or "general"), or null when none is stored. */
    public JSONObject getVendorListUI(String type) {
        SharedPreferences prefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        if (R$id.a(context)) {
            prefs = new DualSharedPreferences(context, prefs, prefs.getString("OT_ACTIVE_PROFILE_ID", ""));
        }
        String vendors = prefs.getString("OT_VENDORS_UI", "");
        // A missing or empty entry returns null without parsing.
        if (StringUtils.isNullOrEmpty(vendors)) {
            return null;
        }
        try {
            // Unparsable JSON returns null, as does a type that is absent or not an object; "iab"
            // returns the object stored under "iab".
            return new JSONObject(vendors).optJSONObject(type);
        } catch (JSONException e) {
            return null;
        }
    }
}
