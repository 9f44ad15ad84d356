/*
 * Builds the encoded Utah (UCPA) GPP section and saves it in the default shared preferences,
 * following the same path as the national builder with fewer fields. saveUtahString checks
 * shouldSkipSection("UCPA"), calls buildGppString and stores a non-empty result under
 * "IABGPP_11_String". buildGppString reads "OT_GPP_SERVER_DATA" and maps category ids to notice
 * flags and consent values, with flags in "general" gating the sensitive and known-child data. It
 * then joins twelve fields in a fixed order before encoding.
 */
package com.lansano.otpublishers.headless.gpp.templates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.R$id;

import co.ixleza.sdk.GppHeaderEncoder;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.Internal.JsonUtils;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.gpp.BitStringEncoder;
import com.lansano.otpublishers.headless.gpp.GppConsentHelper;
import com.lansano.otpublishers.headless.gpp.GppDataStorage;
import com.lansano.otpublishers.headless.gpp.GppStringEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GppUtahStringBuilder {

    public final Context context;

    public GppUtahStringBuilder(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Failures are caught and logged. Nothing is written on an empty result or an exception, which
     * leaves any earlier value under the key.
     */
    public final void saveUtahString() {

        try {
            final GppConsentHelper consentHelper = new GppConsentHelper(context);

            if (consentHelper.shouldSkipSection("UCPA")) return;

            String utahString = buildGppString();

            OTLogger.log("OneTrust", Log.INFO, "Gpp - UCPA (Utah) String : " + utahString);

            if (!StringUtils.isNullOrEmpty(utahString)) {
                SharedPreferences otDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                otDefaultPreferences.edit().putString("IABGPP_11_String", utahString).apply();
            }
        } catch (Exception e) {
            OTLogger.log("OneTrust", Log.ERROR, "computeUtahString failed:" + e);
        }
    }

    /**
     * Returns "" when the stored data is absent or unparsable, or lacks a non-empty "categoryIds"
     * object. Throws JSONException if "categoryIds" or "general" holds something other than an
     * object.
     */
    public final String buildGppString() throws JSONException {
        boolean mIsAlertNotice = false;
        final SharedPreferences defaultPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);

        SharedPreferences dualSharedPreferences = null;

        //initialize the dualPreference for the SharedPreferences
        if (R$id.a(context)) {
            mIsAlertNotice = true;
            dualSharedPreferences = new DualSharedPreferences(context,
                    defaultPreferences, defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", ""));
        }

        final GppDataStorage gppDataStorage = new GppDataStorage(context);
        final String gppServerDataResponse = (!mIsAlertNotice ? defaultPreferences :
                dualSharedPreferences).getString("OT_GPP_SERVER_DATA", "");

        JSONObject gppServerDataJSON = new JSONObject();
        // A parse failure is only logged, leaving an empty object, so the "categoryIds" check
        // returns "".
        if (!StringUtils.isNullOrEmpty(gppServerDataResponse)) {
            try {
                gppServerDataJSON = new JSONObject(gppServerDataResponse);
            } catch (JSONException e) {
                OTLogger.log("OneTrust", Log.ERROR, "GPPStringHandlergetGppData failed :" + e);
            }
        }

        if (!gppServerDataJSON.has("categoryIds")) return "";

        final JSONObject gppCategoryServerDataJSON = gppServerDataJSON.getJSONObject("categoryIds");
        // Stays empty when "general" is missing or empty, so the known-child, sensitive and MSPA
        // flags below all read false.
        JSONObject gppGeneralServerDataJSON = new JSONObject();

        if(gppServerDataJSON.has("general") && !JsonUtils.isNullOrEmpty(gppServerDataJSON.getJSONObject("general"))) {
            gppGeneralServerDataJSON = gppServerDataJSON.getJSONObject("general");
        }

        if (JsonUtils.isNullOrEmpty(gppCategoryServerDataJSON)) return "";

        final GppConsentHelper consentHelper = new GppConsentHelper(context);

        // ----------- Sharing Opt Out Notice ----------- //
        final String sharingOptOutCookieStr = gppCategoryServerDataJSON.optString("salePI");
        final String targetedAdStr = gppCategoryServerDataJSON.optString("targetedAd");
        // Set when either the "salePI" id or the "targetedAd" id passes isNoticeApplicable, so a
        // case where only targetedAd applies still yields 1.
        final boolean sharingOptOutNotice = consentHelper.isNoticeApplicable(sharingOptOutCookieStr) || consentHelper.isNoticeApplicable(targetedAdStr);

        // ----------- Sale Opt Out Notice ----------- //

        final boolean saleOptOutNotice = consentHelper.isNoticeApplicable(gppCategoryServerDataJSON.optString("salePI"));
        // ----------- Targeted Advertising Opt Out Notice ----------- //

        final boolean targetedAdvertisingOptOut = consentHelper.isNoticeApplicable(gppCategoryServerDataJSON.optString("targetedAd"));

        // ----------- Sale Opt Out ----------- //

        final int saleOptOut = consentHelper.getConsentValue(sharingOptOutCookieStr);
        // ----------- Targeted Advertising Opt Out ----------- //

        final int targetedAdvertisingOpt = consentHelper.getConsentValue(targetedAdStr);

        // ----------- KnownChild Data ----------- //
        int knownChildSell = gppGeneralServerDataJSON.optBoolean("knownChildApplicable") ? consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("knownChildSell")) : 0;

        // ----------- Sensitive Data Processing ----------- //
        int isRace = 0;
        int isReligion = 0;
        int isSexualOrientation = 0;
        int isGeneticTraits = 0;
        int isBiometricData = 0;
        int isGeolocation = 0;
        int isImmigrationStatus = 0;
        int isDataCollection = 0;

        // All eight sensitive values stay 0 unless "sensitiveDataProcessApplicable" is true. The
        // "health" id feeds sdp5 here, so positions differ from the national layout.
        if (gppGeneralServerDataJSON.optBoolean("sensitiveDataProcessApplicable")) {
            isRace =
                    consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("race"));
            isReligion = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("religion"));
            isSexualOrientation = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("sexualOrientation"));
            isImmigrationStatus = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("immigration"));
            isDataCollection = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("health"));
            isGeneticTraits = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("genetic"));
            isBiometricData = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("biometric"));
            isGeolocation = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("geolocation"));
        }

        // Map the values
        final Map<String, Object> sensitiveDataProcessingKeysValues = new HashMap<>();
        // Map order does not matter; the eight names passed to buildBitString fix each value's
        // position.
        sensitiveDataProcessingKeysValues.put("sdp1", isRace);
        sensitiveDataProcessingKeysValues.put("sdp2", isReligion);

        sensitiveDataProcessingKeysValues.put("sdp3", isSexualOrientation);
        sensitiveDataProcessingKeysValues.put("sdp4", isImmigrationStatus);

        sensitiveDataProcessingKeysValues.put("sdp5", isDataCollection);

        sensitiveDataProcessingKeysValues.put("sdp6", isGeneticTraits);
        sensitiveDataProcessingKeysValues.put("sdp7", isBiometricData);
        sensitiveDataProcessingKeysValues.put("sdp8", isGeolocation);

        // Combines the eight values in sdp1 to sdp8 order into the text stored as
        // "sensitiveDataOptOut".
        StringBuilder sensitiveDataProcessing = GppConsentHelper.buildBitString
                (sensitiveDataProcessingKeysValues, new String[]{"sdp1", "sdp2", "sdp3", "sdp4", "sdp5", "sdp6",
                        "sdp7", "sdp8"});

        // True once any character of the built text is '1'. Only sensitiveDataProcessingNotice
        // uses it, since this section has no limit notice.
        boolean sensitiveDataProcessingNotice = sensitiveDataProcessing.toString().contains("1");


        // ----------- MSPA Related Data ----------- //
        int mspaCovered = 2;
        // Defaults for when MSPA is off: covered 2 and both modes 0.
        int mspaServiceProvMode = 0;
        int mspaOptOutMode = 0;

        boolean isMspaApplicable = gppGeneralServerDataJSON.optBoolean("isMSPAEnabled");
        // Trace: enabled with "Opt-Out" gives covered 1, optOut 1 and serviceProv 2; any other
        // non-empty mode swaps the two to 2 and 1; an empty mode leaves both at 0.
        if(isMspaApplicable) {
            mspaCovered = 1;
            String mspaOpMode = gppGeneralServerDataJSON.optString("mspaOptionMode");
            if(!StringUtils.isNullOrEmpty(mspaOpMode)) {
                mspaOptOutMode = "Opt-Out".equals(mspaOpMode) ? 1 : 2;
                mspaServiceProvMode = !"Opt-Out".equals(mspaOpMode) ? 1 : 2;
            }
        }

        // Holds each field's text by name; gppGeneralStringReqArr, not the map, decides the output
        // order.
        final HashMap<String, String> valuesGPPGeneralString = new HashMap<>();
        // The version field is the constant 1 at width 6.
        valuesGPPGeneralString.put("Version", BitStringEncoder.toBitString(1, 6));

        // values for the core
        valuesGPPGeneralString.put("sharingNotice", BitStringEncoder.toBitString(sharingOptOutNotice ? 1: 0, 2));
        // Each notice is written as 1 or 0 at width 2, depending on isNoticeApplicable for its
        // category id.
        valuesGPPGeneralString.put("saleOptOutNotice", BitStringEncoder.toBitString(saleOptOutNotice ? 1: 0, 2));
        valuesGPPGeneralString.put("targetingAdNotice", BitStringEncoder.toBitString(targetedAdvertisingOptOut ? 1 : 0, 2));
        valuesGPPGeneralString.put("sensitiveDataProcessingNotice", BitStringEncoder.toBitString(sensitiveDataProcessingNotice ? 1 : 0, 2));

        // saleOptOut comes from the "salePI" value read earlier into sharingOptOutCookieStr.
        valuesGPPGeneralString.put("saleOptOut", BitStringEncoder.toBitString(saleOptOut, 2));
        valuesGPPGeneralString.put("targetOptOut", BitStringEncoder.toBitString(targetedAdvertisingOpt, 2));
        // Unlike the national builder, this field is one 2-bit value, read from "knownChildSell"
        // only when "knownChildApplicable" is set.
        valuesGPPGeneralString.put("knownChildApplicable", BitStringEncoder.toBitString(knownChildSell, 2));
        // Inserted as already-built bit text, without another width conversion.
        valuesGPPGeneralString.put("sensitiveDataOptOut", sensitiveDataProcessing.toString());

        // MSPA data
        valuesGPPGeneralString.put("mspaCovered",BitStringEncoder.toBitString(mspaCovered, 2));
        valuesGPPGeneralString.put("mspaOptOutMode",BitStringEncoder.toBitString(mspaOptOutMode, 2));
        valuesGPPGeneralString.put("mspaServiceProvMode",BitStringEncoder.toBitString(mspaServiceProvMode, 2));


        // The twelve fields joined in this order. There is no sharing opt-out, sensitive limit or
        // personal-data field here, and every key put above appears once.
        final String[] gppGeneralStringReqArr =
                {"Version", "sharingNotice", "saleOptOutNotice",
                  "targetingAdNotice", "sensitiveDataProcessingNotice",
                        "saleOptOut",
                        "targetOptOut", "sensitiveDataOptOut", "knownChildApplicable",
                        "mspaCovered", "mspaOptOutMode", "mspaServiceProvMode"
                        };

        // Joins the field texts in array order and hands the bit string to GppStringEncoder for
        // the returned section.
        final String gppPublisherGeneralString = GppHeaderEncoder.encodeToBitString(valuesGPPGeneralString,gppGeneralStringReqArr);

        return GppStringEncoder.encode(gppPublisherGeneralString);
    }
}
