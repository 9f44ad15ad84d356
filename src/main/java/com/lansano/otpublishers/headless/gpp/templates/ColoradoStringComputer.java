/*
 * Computes the Colorado GPP section string and stores it under "IABGPP_10_String" in the default
 * SharedPreferences. storeColoradoString checks GppConsentHelper's "COLORADO" skip flag, then
 * calls buildColoradoString. That method loads the saved server JSON and maps category IDs to
 * notice flags and consent values. It builds a seven-entry sensitive-data bit string plus the MSPA
 * fields, and encodes the named fields in a fixed order through GppHeaderEncoder and
 * GppStringEncoder. Errors while storing are logged and leave the preferences untouched.
 */
package com.lansano.otpublishers.headless.gpp.templates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.R$id;

import co.ixleza.sdk.GppHeaderEncoder;

import com.lansano.otpublishers.headless.Internal.JsonUtils;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.gpp.BitStringEncoder;
import com.lansano.otpublishers.headless.gpp.GppConsentHelper;
import com.lansano.otpublishers.headless.gpp.GppDataStorage;
import com.lansano.otpublishers.headless.gpp.GppStringEncoder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColoradoStringComputer {
    /**
     * Context shared by the consent helper and the preference lookups.
     */
    public final Context context;

    public ColoradoStringComputer(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Catches every exception from the check and the build, so a bad server payload only produces
     * an error log entry.
     */
    public final void storeColoradoString() {
        try {
            final GppConsentHelper gppConsentHelper = new GppConsentHelper(this.context);
            // True means the helper reports that Colorado should be skipped, and nothing is
            // computed or written.
            final boolean coloradoString = gppConsentHelper.shouldSkipRegulation("COLORADO");
            if (!coloradoString) {
                final String coloradoString2 = buildColoradoString();
                OTLogger.log("OneTrust", Log.INFO, "Gpp - CPA (Colorado) String : " + coloradoString2);
                // The build returns "" when category data is missing or empty. That value is not
                // stored, so an earlier string under the key is kept.
                if (!StringUtils.isNullOrEmpty(coloradoString2)) {
                    PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("IABGPP_10_String", coloradoString2).apply();
                }
            }
        } catch (Exception ex) {
            OTLogger.log("OneTrust", Log.ERROR, "computeColoradoString failed:" + ex);
        }
    }

    /**
     * Returns "" when the saved server data lacks a non-empty "categoryIds" object. Throws
     * JSONException if "categoryIds", or a "general" entry that is present, is not an object.
     */
    public final String buildColoradoString() throws JSONException {

        final Context context = this.context;
        boolean usePrefs = false;

        final SharedPreferences defaultSharedPrefe = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        final SharedPreferences prefs;
        // R$id.a(context) true routes reads through a DualSharedPreferences keyed by the stored
        // active profile ID; false reads the default user file. usePrefs keeps the null prefs from
        // ever being read.
        if (R$id.a(context)) {
            // Use dual shared preferences
            final String activeProfileData = defaultSharedPrefe.getString("OT_ACTIVE_PROFILE_ID", "");
            prefs = new DualSharedPreferences(context, defaultSharedPrefe, activeProfileData);
            usePrefs = true;
        } else {
            // Use default shared preferences
            prefs = null;
        }

        new GppDataStorage(context);
        final String saveGppServerData = (usePrefs ? prefs : defaultSharedPrefe).getString("OT_GPP_SERVER_DATA", "");
        JSONObject gppServerData = new JSONObject();
        if (!StringUtils.isNullOrEmpty(saveGppServerData)) {
            try {
                // A parse failure is logged and leaves an empty object, which makes the next check
                // return "".
                gppServerData = new JSONObject(saveGppServerData);
            } catch (JSONException e) {
                OTLogger.log("OneTrust", Log.ERROR, "GPPStringHandlergetGppData failed :" + e);
            }
        }

        if (!gppServerData.has("categoryIds")) return "";

        final JSONObject categoryIds = gppServerData.getJSONObject("categoryIds");
        JSONObject generalObject = new JSONObject();

        // A missing or empty "general" leaves generalObject empty, so the known-child, sensitive
        // and MSPA flags below all read false.
        if (gppServerData.has("general") && !JsonUtils.isNullOrEmpty(gppServerData.getJSONObject("general"))) {
            generalObject = gppServerData.getJSONObject("general");
        }

        if (JsonUtils.isNullOrEmpty(categoryIds)) {
            return "";
        }
        final GppConsentHelper gppConsentHelper = new GppConsentHelper(this.context);

        int sharedNotice;
        final int portalSalePi;
        final String salePI = categoryIds.optString("salePI");
        final String targeted = categoryIds.optString("targetedAd");

        // sharingNotice is 1 if either the sale or the targeted-ad category has a notice. For
        // example, no sale notice but a targeted-ad notice still gives 1. It is 0 only when
        // neither has one.
        if (!gppConsentHelper.hasNotice(salePI)){
            portalSalePi = gppConsentHelper.hasNotice(targeted) ? 1 : 0;
        } else {
            portalSalePi = 1;
        }
        sharedNotice = portalSalePi;

        // These calls repeat hasNotice for the same two IDs to fill their own notice fields,
        // separate from the combined sharing flag.
        int salePiNotice = gppConsentHelper.hasNotice(categoryIds.optString("salePI")) ? 1 : 0;
        int targeteAdNotice = gppConsentHelper.hasNotice(categoryIds.optString("targetedAd")) ? 1 : 0;
        // The consent values come from the same two category IDs that the notices use.
        final int salePiValue = gppConsentHelper.getConsentValue(salePI);
        final int targetedValue = gppConsentHelper.getConsentValue(targeted);
        // As in the other templates, knownChildSell is read only when knownChildApplicable is set,
        // and is encoded as a single 2-bit entry.
        final int knownChildSell = generalObject.optBoolean("knownChildApplicable") ? gppConsentHelper.getConsentValue(categoryIds.optString("knownChildSell")) : 0;

        int race, religion, health, sexualOrientation, immigrationData, genetic, biometric;

        // Seven sensitive values, all zero unless "general" enables sensitive processing.
        // sdp1..sdp7 fix their order in the bit string, with race first and biometric last.
        if (generalObject.optBoolean("sensitiveDataProcessApplicable")) {
            race = gppConsentHelper.getConsentValue(categoryIds.optString("race"));
            religion = gppConsentHelper.getConsentValue(categoryIds.optString("religion"));
            health = gppConsentHelper.getConsentValue(categoryIds.optString("health"));
            sexualOrientation = gppConsentHelper.getConsentValue(categoryIds.optString("sexualOrientation"));
            immigrationData = gppConsentHelper.getConsentValue(categoryIds.optString("immigration"));
            genetic = gppConsentHelper.getConsentValue(categoryIds.optString("genetic"));
            biometric = gppConsentHelper.getConsentValue(categoryIds.optString("biometric"));
        } else {
            race = 0;
            religion = 0;
            health = 0;
            sexualOrientation = 0;
            immigrationData = 0;
            genetic = 0;
            biometric = 0;
        }

        final HashMap<String, Integer> sensitiveValues = new HashMap<>();
        sensitiveValues.put("sdp1", race);
        sensitiveValues.put("sdp2", religion);
        sensitiveValues.put("sdp3", health);
        sensitiveValues.put("sdp4", sexualOrientation);
        sensitiveValues.put("sdp5", immigrationData);
        sensitiveValues.put("sdp6", genetic);
        sensitiveValues.put("sdp7", biometric);
        // The seven-entry string goes straight into sensitiveDataOptOut; no limit notice is
        // derived from it here.
        final StringBuilder sb = GppConsentHelper.buildBitString(sensitiveValues, new String[]{"sdp1", "sdp2", "sdp3", "sdp4", "sdp5", "sdp6", "sdp7"});

        final boolean isMspaApplicable = generalObject.optBoolean("isMSPAEnabled");

        // MSPA cases: disabled gives covered 2 with both modes 0. Enabled with "Opt-Out" gives 1,
        // 1, 2, and enabled with another non-empty mode gives 1, 2, 1. Enabled with an empty mode
        // gives 1, 0, 0.
        int covered = isMspaApplicable ? 1 : 2;
        final String s2 = "mspaOptionMode";
        int mspaOptOutMode = 0;
        int mspaServiceProvMode = 0;

        if (isMspaApplicable && !StringUtils.isNullOrEmpty(generalObject.optString(s2))) {
            boolean isOptOut = "Opt-Out".equals(generalObject.optString(s2));
            mspaOptOutMode = isOptOut ? 1 : 2;
            isOptOut = !isOptOut;
            mspaServiceProvMode = isOptOut ? 1 : 2;
        }

        final HashMap<String, String> values = new HashMap<>();
        // Version is 6 wide and every other scalar field is 2 wide; the sensitive entry is the
        // prebuilt bit string.
        values.put("Version", BitStringEncoder.encode(1, 6));
        values.put("sharingNotice", BitStringEncoder.encode(sharedNotice, 2));
        values.put("saleOptOutNotice", BitStringEncoder.encode(salePiNotice, 2));
        values.put("targetingAdNotice", BitStringEncoder.encode(targeteAdNotice, 2));
        values.put("saleOptOut", BitStringEncoder.encode(salePiValue, 2));
        values.put("targetOptOut", BitStringEncoder.encode(targetedValue, 2));
        values.put("knownChildApplicable", BitStringEncoder.encode(knownChildSell, 2));
        values.put("sensitiveDataOptOut", sb.toString());
        values.put("mspaCovered", BitStringEncoder.encode(covered, 2));
        values.put("mspaOptOutMode", BitStringEncoder.encode(mspaOptOutMode, 2));
        values.put("mspaServiceProvMode", BitStringEncoder.encode(mspaServiceProvMode, 2));

        // The array, not the HashMap, defines the output order. Here sensitiveDataOptOut comes
        // before knownChildApplicable, so reordering names changes the encoded result.
        return GppStringEncoder.encode(GppHeaderEncoder.encodeToBitString(values, new String[]{
                "Version",
                "sharingNotice",
                "saleOptOutNotice",
                "targetingAdNotice",
                "saleOptOut",
                "targetOptOut","sensitiveDataOptOut",
                "knownChildApplicable",
                "mspaCovered",
                "mspaOptOutMode",
                "mspaServiceProvMode"
        }));
    }

}
