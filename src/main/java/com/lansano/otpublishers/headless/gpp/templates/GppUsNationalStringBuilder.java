/*
 * Builds the encoded US national GPP section from stored server data and saves it in the default
 * shared preferences. saveUsNationalString first asks GppConsentHelper whether the "USNATIONAL"
 * section should be skipped. If not, it calls buildGppString and writes a non-empty result under
 * "IABGPP_7_String". buildGppString reads the JSON stored under "OT_GPP_SERVER_DATA" and turns
 * category ids from "categoryIds" into notice flags and consent values through GppConsentHelper,
 * with flags in "general" gating the optional groups. It then joins the fixed-width fields in a
 * set order and has GppStringEncoder encode them. Each call re-reads preferences, and the only
 * state kept is the context.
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

public final class GppUsNationalStringBuilder {

    public final Context context;

    public GppUsNationalStringBuilder(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Any exception from building or saving is caught and logged, so callers never see a failure.
     * On an empty result or an exception nothing is written, and whatever the key already held
     * stays in place.
     */
    public final void saveUsNationalString() {

        try {
            final GppConsentHelper consentHelper = new GppConsentHelper(context);
            if (consentHelper.shouldSkipSection("USNATIONAL")) return;

            String usNatString = buildGppString();
            OTLogger.log("OneTrust", Log.INFO, "Gpp - US NATIONAL String : " + usNatString);

            if (!StringUtils.isNullOrEmpty(usNatString)) {
                SharedPreferences otDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                otDefaultPreferences.edit().putString("IABGPP_7_String", usNatString).apply();
            }
        } catch (Exception e) {
            OTLogger.log("OneTrust", Log.ERROR, "computeUSNationalString failed:" + e);
        }
    }

    /**
     * Returns "" when the stored data is missing or unparsable, has no "categoryIds", or that
     * object is empty; otherwise it returns the encoded section. A JSONException can still escape
     * when "categoryIds" or "general" is present but not a JSON object, because getJSONObject
     * throws in that case.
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
        // A parse failure is only logged: the object stays empty, so the "categoryIds" check below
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
        // Stays an empty object when "general" is missing or empty, so every optBoolean below
        // reads false. Known-child and sensitive values then remain 0, and MSPA keeps covered 2
        // with both modes 0.
        JSONObject gppGeneralServerDataJSON = new JSONObject();

        if(gppServerDataJSON.has("general") && !JsonUtils.isNullOrEmpty(gppServerDataJSON.getJSONObject("general"))) {
            gppGeneralServerDataJSON = gppServerDataJSON.getJSONObject("general");
        }

        if (JsonUtils.isNullOrEmpty(gppCategoryServerDataJSON)) return "";

        final GppConsentHelper consentHelper = new GppConsentHelper(context);

        // ----------- Sharing Opt Out Notice ----------- //

        final boolean sharingOptOutNotice = consentHelper.isNoticeApplicable(gppCategoryServerDataJSON.optString("sharePI"));
        // ----------- Sale Opt Out Notice ----------- //

        final boolean saleOptOutNotice = consentHelper.isNoticeApplicable(gppCategoryServerDataJSON.optString("salePI"));
        // ----------- Targeted Advertising Opt Out Notice ----------- //

        final boolean targetedAdvertisingOptOut = consentHelper.isNoticeApplicable(gppCategoryServerDataJSON.optString("targetedAd"));

        // ----------- Sale Opt Out ----------- //

        final int saleOptOut = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("salePI"));
        // ----------- Sharing Opt Out ----------- //

        final int sharingOptOut = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("sharePI"));
        // ----------- Targeted Advertising Opt Out ----------- //

        final int targetedAdvertisingOptOutNotice = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("targetedAd"));

        // ----------- Personal Data Consents ----------- //
        final int personalDataConsents = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("personalData"));

        // ----------- KnownChild related data ----------- //
        int knownChildSell = 0;
        int knownChildSale = 0;

        // Both known-child values stay 0 unless "general" sets "knownChildApplicable". When it
        // does, the above-age id feeds knownChildSell and the below-age id feeds knownChildSale.
        if(gppGeneralServerDataJSON.optBoolean("knownChildApplicable")) {
            // Personal data consents above and below the age
            knownChildSell = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("personalDataConsentAboveAge"));
            knownChildSale = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("personalDataConsentBelowAge"));
        }

        // Map the values
        final Map<String, Object> valuesKnownChild = new HashMap<>();

        valuesKnownChild.put("knownChildSell", knownChildSell);
        valuesKnownChild.put("knownChildShare", knownChildSale);

        final StringBuilder knownChildApplicable = new StringBuilder();
        // The HashMap keeps no order, so this array's Sell-then-Share order decides where each
        // value sits inside the combined field.
        final String[] knownChildApplicableKeys = {"knownChildSell","knownChildShare"};
        for (String key : knownChildApplicableKeys) {
            final Integer value = (Integer) valuesKnownChild.get(key);
            if (value != null) {
                // Each value is appended at width 2, so the field holds two width-2 values back to
                // back rather than a single one.
                knownChildApplicable.append(BitStringEncoder.toBitString(value, 2));
            }
        }

        // ----------- Sensitive Data Processing ----------- //
        int isRacialOrEthnicOrigin = 0;
        int sensitiveReligious = 0;
        int sensitiveHealthData = 0;
        int sensitiveGeneticTraits = 0;
        int sensitiveBiometricData = 0;
        int sensitiveGeoLocation = 0;


        int isSensitiveSocialSecurityNumber = 0;
        int isSensitiveOtherGovernmentIdentifier = 0;
        int isSensitiveFinancialAccountNumber = 0;
        int isSensitiveOtherFinancialAccountNumber = 0;
        int sexualOrientation = 0;
        int sensitiveImmigrationSatus = 0;


        // Every sdp value stays 0 unless "general" sets "sensitiveDataProcessApplicable"; then all
        // twelve are read from their category ids.
        if (gppGeneralServerDataJSON.optBoolean("sensitiveDataProcessApplicable")) {
            isRacialOrEthnicOrigin = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("race"));
            sensitiveReligious= consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("religion"));
            sensitiveHealthData = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("health"));
            sexualOrientation = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("sexualOrientation"));
            sensitiveImmigrationSatus = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("immigration"));
            sensitiveGeneticTraits = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("genetic"));
            sensitiveBiometricData = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("biometric"));
            sensitiveGeoLocation = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("geolocation"));
            isSensitiveSocialSecurityNumber = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("sensitivePI"));
            isSensitiveOtherGovernmentIdentifier = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("sensitiveSI"));
            isSensitiveFinancialAccountNumber = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("unionMembership"));
            isSensitiveOtherFinancialAccountNumber = consentHelper.getConsentValue(gppCategoryServerDataJSON.optString("communication"));
        }

        // Map the values
        final Map<String, Object> sensitiveDataProcessingKeysValues = new HashMap<>();
        // The sdp1 to sdp12 keys tie each value to a position; the name array passed to
        // buildBitString, not this map, sets their order.
        sensitiveDataProcessingKeysValues.put("sdp1", isRacialOrEthnicOrigin);
        sensitiveDataProcessingKeysValues.put("sdp2", sensitiveReligious);

        sensitiveDataProcessingKeysValues.put("sdp3", sensitiveHealthData);

        sensitiveDataProcessingKeysValues.put("sdp4", sexualOrientation);
        sensitiveDataProcessingKeysValues.put("sdp5", sensitiveImmigrationSatus);
        sensitiveDataProcessingKeysValues.put("sdp6", sensitiveGeneticTraits);
        sensitiveDataProcessingKeysValues.put("sdp7", sensitiveBiometricData);
        sensitiveDataProcessingKeysValues.put("sdp8", sensitiveGeoLocation);

        sensitiveDataProcessingKeysValues.put("sdp9", isSensitiveSocialSecurityNumber);
        sensitiveDataProcessingKeysValues.put("sdp10", isSensitiveOtherGovernmentIdentifier);
        sensitiveDataProcessingKeysValues.put("sdp11", isSensitiveFinancialAccountNumber);
        sensitiveDataProcessingKeysValues.put("sdp12", isSensitiveOtherFinancialAccountNumber);

        // buildBitString receives the values and the twelve names in sdp1 to sdp12 order and
        // returns the combined text later stored as "sensitiveDataOptOut".
        StringBuilder sensitiveDataProcessing = GppConsentHelper.buildBitString
                (sensitiveDataProcessingKeysValues, new String[]{"sdp1", "sdp2", "sdp3", "sdp4", "sdp5", "sdp6",
                        "sdp7", "sdp8", "sdp9", "sdp10", "sdp11", "sdp12"});

        // Derived rather than read: this is true as soon as any character of the built text is
        // '1', meaning at least one sdp value was written with a set bit. The processing notice
        // and the limit notice below both reuse this single flag.
        boolean sensitiveDataProcessingNotice = sensitiveDataProcessing.toString().contains("1");


        // ----------- MSPA Related Data ----------- //
        int mspaCovered = 2;
        // Defaults for when MSPA is off or "general" is absent: covered is 2 and both modes are 0.
        int mspaServiceProvMode = 0;
        int mspaOptOutMode = 0;

        boolean isMspaApplicable = gppGeneralServerDataJSON.optBoolean("isMSPAEnabled");
        // Enabling MSPA sets covered to 1, but the modes change only when "mspaOptionMode" is
        // non-empty. Trace: "Opt-Out" gives optOut 1 and serviceProv 2; any other non-empty text
        // gives optOut 2 and serviceProv 1.
        if(isMspaApplicable) {
            mspaCovered = 1;
            String mspaOpMode = gppGeneralServerDataJSON.optString("mspaOptionMode");
            if(!StringUtils.isNullOrEmpty(mspaOpMode)) {
                mspaOptOutMode = "Opt-Out".equals(mspaOpMode) ? 1 : 2;
                mspaServiceProvMode = !"Opt-Out".equals(mspaOpMode) ? 1 : 2;
            }
        }

        // Holds each field's text by name. HashMap order is irrelevant because
        // gppGeneralStringReqArr decides the concatenation order.
        final HashMap<String, String> valuesGPPGeneralString = new HashMap<>();
        // The version field is the constant 1 written at width 6.
        valuesGPPGeneralString.put("Version", BitStringEncoder.toBitString(1, 6));

        // values for the core
        valuesGPPGeneralString.put("sharingNotice", BitStringEncoder.toBitString(sharingOptOutNotice ? 1: 0, 2));
        // Each notice is written as 1 when isNoticeApplicable accepted its category id and as 0
        // otherwise, always at width 2.
        valuesGPPGeneralString.put("saleOptOutNotice", BitStringEncoder.toBitString(saleOptOutNotice ? 1: 0, 2));
        valuesGPPGeneralString.put("sharingOptOutNotice", BitStringEncoder.toBitString(sharingOptOutNotice ? 1 : 0, 2));
        valuesGPPGeneralString.put("targetingAdNotice", BitStringEncoder.toBitString(targetedAdvertisingOptOut ? 1 : 0, 2));
        valuesGPPGeneralString.put("sensitiveDataProcessingNotice", BitStringEncoder.toBitString(sensitiveDataProcessingNotice ? 1 : 0, 2));
        valuesGPPGeneralString.put("sensitiveDataLimitNotice", BitStringEncoder.toBitString(sensitiveDataProcessingNotice ? 1 : 0, 2));

        // Consent values from getConsentValue are written as returned, at width 2, with no range
        // check in this method.
        valuesGPPGeneralString.put("saleOptOut", BitStringEncoder.toBitString(saleOptOut, 2));
        valuesGPPGeneralString.put("sharingOptOut", BitStringEncoder.toBitString(sharingOptOut, 2));
        valuesGPPGeneralString.put("targetOptOut", BitStringEncoder.toBitString(targetedAdvertisingOptOutNotice, 2));
        valuesGPPGeneralString.put("personalData", BitStringEncoder.toBitString(personalDataConsents, 2));
        // These two fields were already built as multi-value bit text, so they go in without
        // another toBitString call.
        valuesGPPGeneralString.put("knownChildApplicable", knownChildApplicable.toString());
        valuesGPPGeneralString.put("sensitiveDataOptOut", sensitiveDataProcessing.toString());

        // MSPA data
        valuesGPPGeneralString.put("mspaCovered",BitStringEncoder.toBitString(mspaCovered, 2));
        valuesGPPGeneralString.put("mspaOptOutMode",BitStringEncoder.toBitString(mspaOptOutMode, 2));
        valuesGPPGeneralString.put("mspaServiceProvMode",BitStringEncoder.toBitString(mspaServiceProvMode, 2));


        // Sets the order in which GppHeaderEncoder joins the fields; every key put into the map
        // above appears here once, and reordering it changes the output.
        final String[] gppGeneralStringReqArr =
                {"Version", "sharingNotice", "saleOptOutNotice",
                        "sharingOptOutNotice", "targetingAdNotice", "sensitiveDataProcessingNotice",
                        "sensitiveDataLimitNotice", "saleOptOut", "sharingOptOut", "targetOptOut",
                        "sensitiveDataOptOut", "knownChildApplicable",
                        "personalData", "mspaCovered", "mspaOptOutMode", "mspaServiceProvMode"
                        };

        // Joins the field texts in the array's order into one bit string, which GppStringEncoder
        // then turns into the returned section string.
        final String gppPublisherGeneralString = GppHeaderEncoder.encodeToBitString(valuesGPPGeneralString,gppGeneralStringReqArr);

        return GppStringEncoder.encode(gppPublisherGeneralString);
    }
}
