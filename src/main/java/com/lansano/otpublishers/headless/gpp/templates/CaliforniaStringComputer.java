/*
 * Builds a GPP section string from the California consent categories and stores it in the app's
 * default SharedPreferences under "IABGPP_8_String". storeCaliforniaString asks GppConsentHelper
 * whether to skip both CPRA and CCPA, and otherwise calls buildCaliforniaString. That method reads
 * the saved server JSON and turns each category ID under "categoryIds" into a notice flag or a
 * consent value. It packs every field into a fixed-width bit segment keyed by name. It then hands
 * that map and an explicit field order to GppHeaderEncoder and GppStringEncoder. Any exception in
 * the store step is logged, and nothing is written.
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

public final class CaliforniaStringComputer {
    /**
     * Context used both to build GppConsentHelper instances and to open the SharedPreferences
     * files read and written here.
     */
    public final Context context;

    public CaliforniaStringComputer(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Computes and saves the string unless the regulation checks say to skip it. Every exception,
     * including JSONException from the build, is caught and logged, so callers never see a
     * failure.
     */
    public final void storeCaliforniaString() {
        try {
            final GppConsentHelper gppConsentHelper = new GppConsentHelper(this.context);
            // The computation is skipped only when both CPRA and CCPA report skip; if either
            // returns false, the string is rebuilt.
            final boolean alreadyAssigned = gppConsentHelper.shouldSkipRegulation("CPRA") && gppConsentHelper.shouldSkipRegulation("CCPA");

            if (!alreadyAssigned) {
                final String californiaString = buildCaliforniaString();

                OTLogger.log("OneTrust", Log.INFO, "Gpp - California/CPRA String : " + californiaString);
                // The build returns an empty result when server data or category IDs are missing.
                // An empty result is not written, so any value already stored under the key stays
                // in place. apply() writes asynchronously.
                if (!StringUtils.isNullOrEmpty(californiaString)) {
                    PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("IABGPP_8_String", californiaString).apply();
                }
            }
        } catch (Exception e) {
            OTLogger.log("OneTrust", Log.ERROR, "compute California/CPRA String failed:" + e);
        }
    }

    /**
     * Returns the encoded string, or "" when the saved server data has no usable "categoryIds".
     * Throws JSONException when "categoryIds", or a "general" entry that is present, is not a JSON
     * object.
     */
    @NonNull
    public final String buildCaliforniaString() throws JSONException {

        final Context context = this.context;
        boolean usePrefs = false;

        // CPRA / CCPA Branch
        final SharedPreferences defSharedPerf = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        final SharedPreferences prefs;
        // When R$id.a(context) is true, reads go through a DualSharedPreferences built from the
        // default user file and the stored active profile ID, which is an empty string if none is
        // stored.
        if (R$id.a(context)) {
            // Use dual shared preferences
            final String activeProfileData = defSharedPerf.getString("OT_ACTIVE_PROFILE_ID", "");
            prefs = new DualSharedPreferences(context, defSharedPerf, activeProfileData);
            usePrefs = true;
        } else {
            // Use default shared preferences
            prefs = null;
        }

        new GppDataStorage(context);
        // usePrefs is true exactly when prefs was assigned, so the null prefs is never
        // dereferenced.
        final String saveGppServerData = (usePrefs ? prefs : defSharedPerf).getString("OT_GPP_SERVER_DATA", "");
        JSONObject gppServerData = new JSONObject();
        if (!StringUtils.isNullOrEmpty(saveGppServerData)) {
            try {
                // Malformed JSON is only logged; gppServerData stays an empty object, so the next
                // check returns "".
                gppServerData = new JSONObject(saveGppServerData);
            } catch (JSONException e) {
                OTLogger.log("OneTrust", Log.ERROR, "GPPStringHandlergetGppData failed :" + e);
            }
        }

        if (!gppServerData.has("categoryIds")) return "";

        final JSONObject categoryIds = gppServerData.getJSONObject("categoryIds");
        JSONObject generalObject = new JSONObject();

        // "general" is optional. When it is absent or empty, generalObject stays empty, every
        // optBoolean below yields false, and all optional blocks stay zeroed.
        if (gppServerData.has("general") && !JsonUtils.isNullOrEmpty(gppServerData.getJSONObject("general"))) {
            generalObject = gppServerData.getJSONObject("general");
        }

        if (JsonUtils.isNullOrEmpty(categoryIds)) {
            return "";
        }

        final GppConsentHelper gppConsentHelper = new GppConsentHelper(this.context);

        // Notices are 1/0 flags from hasNotice. optString yields "" for a missing category key,
        // and the helper decides what that means.
        int saleNotice = gppConsentHelper.hasNotice(categoryIds.optString("salePI")) ? 1 : 0;
        int sharedNotice = gppConsentHelper.hasNotice(categoryIds.optString("sharePI")) ? 1 : 0;
        int salePiValue = gppConsentHelper.getConsentValue(categoryIds.optString("salePI"));
        int sharePi = gppConsentHelper.getConsentValue(categoryIds.optString("sharePI"));
        int firstPartyPi = gppConsentHelper.getConsentValue(categoryIds.optString("personalData"));

        int knownChildSell = 0;
        int knownChildShare = 0;
        // The known-child values stay 0 unless "general" enables them. They are then packed in the
        // fixed order sell, share, each as a 2-wide field.
        if (generalObject.optBoolean("knownChildApplicable")) {
            knownChildSell = gppConsentHelper.getConsentValue(categoryIds.optString("knownChildSell"));
            knownChildShare = gppConsentHelper.getConsentValue(categoryIds.optString("knownChildSharePI"));
        }

        final HashMap<String, Integer> childHashMap = new HashMap<>();
        childHashMap.put("knownChildSell", knownChildSell);
        childHashMap.put("knownChildShare", knownChildShare);
        final StringBuilder sbCh = new StringBuilder();
        String[] childSegments = new String[]{"knownChildSell", "knownChildShare"};

        for (String key : childSegments) {
            final Integer fieldValue = childHashMap.get(key);
            if (fieldValue == null) continue;
            sbCh.append(BitStringEncoder.encode(fieldValue, 2));
        }

        int sensitivePi;
        int sensitiveSi;
        int geolocation;
        int rrepinfo;
        int communication;
        int genetic;
        int biometric;
        int health;
        int sexualOrientation;

        // With sensitive processing disabled, all nine sensitive values are 0. The sdp1..sdp9 keys
        // below map these values to positions in that order, so reordering the array reorders the
        // bits.
        if (generalObject.optBoolean("sensitiveDataProcessApplicable")) {
            sensitivePi = gppConsentHelper.getConsentValue(categoryIds.optString("sensitivePI"));
            sensitiveSi = gppConsentHelper.getConsentValue(categoryIds.optString("sensitiveSI"));
            geolocation = gppConsentHelper.getConsentValue(categoryIds.optString("geolocation"));
            rrepinfo = gppConsentHelper.getConsentValue(categoryIds.optString("rrepInfo"));
            communication = gppConsentHelper.getConsentValue(categoryIds.optString("communication"));
            genetic = gppConsentHelper.getConsentValue(categoryIds.optString("genetic"));
            biometric = gppConsentHelper.getConsentValue(categoryIds.optString("biometric"));
            health = gppConsentHelper.getConsentValue(categoryIds.optString("health"));
            sexualOrientation = gppConsentHelper.getConsentValue(categoryIds.optString("sexualOrientation"));
        } else {
            sensitivePi = 0;
            sensitiveSi = 0;
            geolocation = 0;
            rrepinfo = 0;
            communication = 0;
            genetic = 0;
            biometric = 0;
            health = 0;
            sexualOrientation = 0;
        }

        final HashMap<String, Integer> californiaValues = new HashMap<>();
        californiaValues.put("sdp1", sensitivePi);
        californiaValues.put("sdp2", sensitiveSi);
        californiaValues.put("sdp3", geolocation);
        californiaValues.put("sdp4", rrepinfo);

        californiaValues.put("sdp5", communication);
        californiaValues.put("sdp6", genetic);
        californiaValues.put("sdp7", biometric);
        californiaValues.put("sdp8", health);
        californiaValues.put("sdp9", sexualOrientation);


        // buildBitString receives the values map and the key order. Its result goes unchanged into
        // the sensitiveDataOptOut field and is also scanned below.
        final StringBuilder sensitiveDataPro = GppConsentHelper.buildBitString(californiaValues, new String[]{
                "sdp1",
                "sdp2",
                "sdp3",
                "sdp4",
                "sdp5",
                "sdp6",
                "sdp7",
                "sdp8",
                "sdp9"});

        // The limit notice is derived, not read: it is 1 when the sensitive bit string contains
        // any '1' character, and 0 otherwise.
        final boolean isSensitiveDataProcess = sensitiveDataPro.indexOf("1") != -1;

        final boolean isMspaApplicable = generalObject.optBoolean("isMSPAEnabled");

        // Worked MSPA cases: isMSPAEnabled false gives covered 2 and both modes 0. Enabled with
        // mode "Opt-Out" gives covered 1, opt-out mode 1 and service-provider mode 2. Enabled with
        // any other non-empty mode gives 1, 2, 1, and enabled with an empty mode gives 1, 0, 0.
        int covered = isMspaApplicable ? 1 : 2;
        final String s = "mspaOptionMode";
        int mspaOptOutMode = 0;
        int mspaServiceProvMode = 0;

        if (isMspaApplicable && !StringUtils.isNullOrEmpty(generalObject.optString(s))) {
            boolean isOptOut = "Opt-Out".equals(generalObject.optString(s));
            mspaOptOutMode = isOptOut ? 1 : 2;
            // Flipping isOptOut makes the two mode fields mutually exclusive: one of them is 1 and
            // the other is 2.
            isOptOut = !isOptOut;
            mspaServiceProvMode = isOptOut ? 1 : 2;
        }

        final HashMap<String, String> values = new HashMap<>();
        // Version is the only 6-wide field and the other scalar fields are 2 wide. The sensitive
        // and known-child entries carry multi-field bit strings built above.
        values.put("Version", BitStringEncoder.encode(1, 6));
        values.put("saleOptOutNotice", BitStringEncoder.encode(saleNotice, 2));
        values.put("sharingOptOutNotice", BitStringEncoder.encode(sharedNotice, 2));
        values.put("sensitiveDataLimitNotice", BitStringEncoder.encode(isSensitiveDataProcess ? 1 : 0, 2));
        // Consent values go in exactly as getConsentValue returned them, each placed in a 2-wide
        // field.
        values.put("saleOptOut", BitStringEncoder.encode(salePiValue, 2));
        values.put("sharingOptOut", BitStringEncoder.encode(sharePi, 2));
        values.put("sensitiveDataOptOut", sensitiveDataPro.toString());
        values.put("knownChildApplicable", sbCh.toString());
        values.put("personalData", BitStringEncoder.encode(firstPartyPi, 2));

        values.put("mspaCovered", BitStringEncoder.encode(covered, 2));
        values.put("mspaOptOutMode", BitStringEncoder.encode(mspaOptOutMode, 2));
        values.put("mspaServiceProvMode", BitStringEncoder.encode(mspaServiceProvMode, 2));

        // HashMap keeps no order, so the array alone decides the field order in the bit string
        // passed to GppStringEncoder. Renaming or reordering names changes the output.
        return GppStringEncoder.encode(GppHeaderEncoder.encodeToBitString(values, new String[]{
                "Version",
                "saleOptOutNotice",
                "sharingOptOutNotice",
                "sensitiveDataLimitNotice",
                "saleOptOut",
                "sharingOptOut",
                "sensitiveDataOptOut",
                "knownChildApplicable",
                "personalData",
                "mspaCovered",
                "mspaOptOutMode",
                "mspaServiceProvMode"
        }));
    }

}
