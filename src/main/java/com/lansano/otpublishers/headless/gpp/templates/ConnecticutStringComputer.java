/*
 * Builds the Connecticut GPP section string and stores it under "IABGPP_12_String" in the default
 * SharedPreferences. The store step skips the work when GppConsentHelper flags "CTDPA". The build
 * step reads the saved server JSON and turns category IDs into notice flags and consent values. It
 * hands the sensitive-data segment to SensitiveDataOptOutBuilder and packs three known-child
 * values. It then encodes the named fields in a fixed order with GppHeaderEncoder and
 * GppStringEncoder.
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

public final class ConnecticutStringComputer {
    /**
     * Context used for the consent helper and for reading and writing preferences.
     */
    public final Context context;

    public ConnecticutStringComputer(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Any exception from the skip check or the build is caught and logged, and nothing is written
     * in that case.
     */
    public final void storeConnecticutString() {
        try {
            final GppConsentHelper gppConsentHelper = new GppConsentHelper(this.context);
            final boolean alreadyAssigned = gppConsentHelper.shouldSkipRegulation("CTDPA");
            if (!alreadyAssigned) {
                final String computeString = buildConnecticutString();
                OTLogger.log("OneTrust", Log.INFO, "Gpp - CTDPA (Connecticut) String : " + computeString);
                // "" signals missing category data and is not stored, so any earlier value under
                // the key remains.
                if (!StringUtils.isNullOrEmpty(computeString)) {
                    PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("IABGPP_12_String", computeString).apply();
                }
            }
        } catch (Exception e) {
            OTLogger.log("OneTrust", Log.ERROR, "computeConnecticutString failed:" + e);
        }
    }

    /**
     * Returns "" if the saved server data has no non-empty "categoryIds". Throws JSONException
     * when "categoryIds", or a "general" entry that is present, is not a JSON object.
     */
    public final String buildConnecticutString() throws JSONException {

        final Context context = this.context;
        boolean usePrefs = false;

        final SharedPreferences defSharedPerf = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        final SharedPreferences prefs;
        // R$id.a(context) true reads through a DualSharedPreferences keyed by the stored active
        // profile ID; false reads the default user file directly. usePrefs keeps the null prefs
        // from being used.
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
        final String saveGppServerData = (usePrefs ? prefs : defSharedPerf).getString("OT_GPP_SERVER_DATA", "");
        JSONObject gppServerData = new JSONObject();
        if (!StringUtils.isNullOrEmpty(saveGppServerData)) {
            try {
                // Invalid JSON is logged and leaves an empty object, so the "categoryIds" check
                // below returns "".
                gppServerData = new JSONObject(saveGppServerData);
            } catch (JSONException e) {
                OTLogger.log("OneTrust", Log.ERROR, "GPPStringHandlergetGppData failed :" + e);
            }
        }

        if (!gppServerData.has("categoryIds")) return "";

        final JSONObject categoryIds = gppServerData.getJSONObject("categoryIds");
        JSONObject generalObject = new JSONObject();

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

        // Combined sharing notice: 1 when the sale or the targeted-ad category has a notice, and 0
        // only when neither does.
        if (!gppConsentHelper.hasNotice(salePI)){
            portalSalePi = gppConsentHelper.hasNotice(targeted) ? 1 : 0;
        } else {
            portalSalePi = 1;
        }
        sharedNotice = portalSalePi;

        int salePiNotice = gppConsentHelper.hasNotice(categoryIds.optString("salePI")) ? 1 : 0;
        int targeteAdNotice = gppConsentHelper.hasNotice(categoryIds.optString("targetedAd")) ? 1 : 0;
        final int salePiValue = gppConsentHelper.getConsentValue(salePI);
        final int targetedValue = gppConsentHelper.getConsentValue(targeted);
        int knownChildSell = 0;
        int knownChildShare = 0;

        // All three known-child values stay 0 unless "general" sets knownChildApplicable.
        if (generalObject.optBoolean("knownChildApplicable")) {
            knownChildSell = gppConsentHelper.getConsentValue(categoryIds.optString("knownChildSell"));
            knownChildShare = gppConsentHelper.getConsentValue(categoryIds.optString("knownChildSharePI"));
        }
        final HashMap<String, Integer> childHashMap = new HashMap<>();
        // knownChildProcess is read under its own check of the same flag, so it follows the same
        // rule as the pair above.
        final int knownChildProcess = generalObject.optBoolean("knownChildApplicable") ? gppConsentHelper.getConsentValue(categoryIds.optString("knownChildProcess")) : 0;
        childHashMap.put("knownChildSell", knownChildSell);
        childHashMap.put("knownChildShare", knownChildShare);
        childHashMap.put("knownChildProcess", knownChildProcess);

        final StringBuilder sbCh = new StringBuilder();
        // The packing order is process, sell, share, each 2 wide. It does not depend on the order
        // in which keys went into the map.
        String[] childSegments = new String[]{"knownChildProcess", "knownChildSell", "knownChildShare"};

        for (String key : childSegments) {
            final Integer fieldValue = childHashMap.get(key);
            if (fieldValue == null) continue;
            sbCh.append(BitStringEncoder.encode(fieldValue, 2));
        }


        // The sensitive segment comes from SensitiveDataOptOutBuilder, which receives the same
        // general object, category IDs and helper.
        final StringBuilder sensitiveDataPro = SensitiveDataOptOutBuilder.build(generalObject, categoryIds, gppConsentHelper);

        final boolean isMspaApplicable = generalObject.optBoolean("isMSPAEnabled");

        // MSPA example: disabled gives covered 2 and modes 0 and 0. Enabled with "Opt-Out" gives
        // 1, 1, 2, and enabled with another non-empty mode gives 1, 2, 1.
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

        // The field set and order match the Colorado template, except that knownChildApplicable
        // holds three entries and the sensitive segment comes from the builder.
        final HashMap<String, String> values = new HashMap<>();
        values.put("Version", BitStringEncoder.encode(1, 6));
        values.put("sharingNotice", BitStringEncoder.encode(sharedNotice, 2));
        values.put("saleOptOutNotice", BitStringEncoder.encode(salePiNotice, 2));
        values.put("targetingAdNotice", BitStringEncoder.encode(targeteAdNotice, 2));
        values.put("saleOptOut", BitStringEncoder.encode(salePiValue, 2));
        values.put("targetOptOut", BitStringEncoder.encode(targetedValue, 2));
        values.put("sensitiveDataOptOut", sensitiveDataPro.toString());
        values.put("knownChildApplicable", sbCh.toString());
        values.put("mspaCovered", BitStringEncoder.encode(covered, 2));
        values.put("mspaOptOutMode", BitStringEncoder.encode(mspaOptOutMode, 2));
        values.put("mspaServiceProvMode", BitStringEncoder.encode(mspaServiceProvMode, 2));

        // The names array sets the field order, since the HashMap has none. Version is 6 wide and
        // every other scalar field is 2 wide.
        return GppStringEncoder.encode(GppHeaderEncoder.encodeToBitString(values, new String[]{
                "Version",
                "sharingNotice",
                "saleOptOutNotice",
                "targetingAdNotice",
                "saleOptOut",
                "targetOptOut",
                "sensitiveDataOptOut",
                "knownChildApplicable",
                "mspaCovered",
                "mspaOptOutMode",
                "mspaServiceProvMode"
        }));
    }
}
