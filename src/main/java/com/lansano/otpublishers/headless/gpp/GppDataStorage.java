/*
 * Keeps a table of GPP preference keys, each tagged as an int or a string, and uses it to move
 * values between a PreferenceStore and a JSONObject. copyToJson reads the stored values into JSON,
 * exportToJson does the same and then deletes each listed key, and importFromJson writes back only
 * the listed keys that the JSON holds. saveGppData writes four header values directly, and
 * removeTcfEuEntries deletes the listed keys that carry the TCF EU prefix. The table is built in
 * the constructor, and one of its keys depends on a boolean flag read from shared preferences at
 * that time.
 */
package com.lansano.otpublishers.headless.gpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.R$id;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceStore;
import com.lansano.otpublishers.headless.Internal.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class GppDataStorage is responsible for handling the storage of GPP data.
 **/
public final class GppDataStorage {

    /**
     * Type tags stored as the map's values; the loops compare them with equals, so a key tagged
     * with anything else is never copied or imported.
     */
    public static final Integer TYPE_INT = 10;
    public static final Integer TYPE_STRING = 30;
    public final Context context;
    /**
     * Iteration follows HashMap order, not the order the keys were put in, so the order of JSON
     * writes and removals is not fixed.
     */
    public final HashMap<String, Integer> keyTypes = new HashMap<>();

    @NonNull
    public final PreferenceStore preferenceStore;

    public GppDataStorage(@NonNull Context context) {
        preferenceStore = new PreferenceStore(context);
        this.context = context;
        // This must stay after the context is assigned, because populateDefaults reads shared
        // preferences through the context field.
        populateDefaults();
    }

    /**
     * exportToJson: Copies the stored GPP values from {@link PreferenceStore} into the given JSON,
     * and after copying, removes each known key from {@link PreferenceStore}.
     *
     * @param buildConfig JSON {@link JSONObject} that receives the stored values
     */
    public void exportToJson(JSONObject buildConfig) throws JSONException {
        // Unlike copyToJson, each listed key is removed after its value is copied, whether or not
        // a value was stored or its type matched.
        for (String key : keyTypes.keySet()) {
            if (!StringUtils.isNullOrEmpty(key)) {
                Integer type = keyTypes.get(key);
                // The contains check keeps a key that was never stored out of the JSON entirely,
                // rather than writing some default in its place.
                if (TYPE_INT.equals(type) && preferenceStore.sharedPreferences.contains(key)) {
                    buildConfig.put(key, preferenceStore.getInt(key));
                }
                if (TYPE_STRING.equals(type) && preferenceStore.sharedPreferences.contains(key)) {
                    buildConfig.put(key, preferenceStore.getString(key));
                }
                // Removal comes after the put, so if a put throws, this key and any not yet
                // visited stay in the store.
                preferenceStore.remove(key);
            }
        }
    }

    /**
     * Copies the stored GPP values into the given JSON.
     * Does not remove the data from {@link PreferenceStore}.
     *
     */
    public void copyToJson(JSONObject buildConfig) throws JSONException {
        // Reads without removing, so calling it twice gives the same JSON unless the store changed
        // between calls.
        for (String key : keyTypes.keySet()) {
            if (!StringUtils.isNullOrEmpty(key)) {
                Integer type = keyTypes.get(key);
                if (TYPE_INT.equals(type) && preferenceStore.sharedPreferences.contains(key)) {
                    buildConfig.put(key, preferenceStore.getInt(key));
                }
                if (TYPE_STRING.equals(type) && preferenceStore.sharedPreferences.contains(key)) {
                    buildConfig.put(key, preferenceStore.getString(key));
                }
            }
        }
    }

    /**
     * importFromJson: imports the data from the JSON {@link JSONObject}
     * data values into the {@link PreferenceStore}.
     *
     * @param buildConfig JSON {@link JSONObject} containing the data values
     */
    public void importFromJson(@NonNull JSONObject buildConfig) {
        for (String key : keyTypes.keySet()) {
            if (!StringUtils.isNullOrEmpty(key)) {
                Integer type = keyTypes.get(key);
                // Only keys in the table are imported; other keys in the JSON are ignored, and an
                // int-tagged value that is not a number is stored as 0 by optInt.
                if (buildConfig.has(key) && TYPE_INT.equals(type)) {
                    preferenceStore.putInt(key, buildConfig.optInt(key));
                }
                if (buildConfig.has(key) && TYPE_STRING.equals(type)) {
                    preferenceStore.putString(key, buildConfig.optString(key));
                }
            }
        }
    }

    /**
     * saveGppData: Saves the gpp data into the default shared preferences
     *
     * @param gpp           The GPP string
     * @param sectionId     The section ids, stored as IABGPP_HDR_Sections
     * @param gppSectionIds The current region section id, stored as IABGPP_GppSID
     */
    public void saveGppData(@NonNull final String gpp, @NonNull final String sectionId, final String gppSectionIds) {
        OTLogger.log("GppDataStorage", Log.DEBUG, "Saving Gpp data to default Shared Preferences");
        OTLogger.log("OneTrust", Log.DEBUG, "Gpp string: " + gpp);
        // All four keys written here are in the table, so later copy, export and import calls
        // include them.
        preferenceStore.putString("IABGPP_HDR_GppString", gpp);

        OTLogger.log("GppDataStorage", Log.DEBUG, "Gpp version: " + 1);
        // The version is always stored as the constant 1, whatever the GPP string holds.
        preferenceStore.putInt("IABGPP_HDR_Version", 1);

        OTLogger.log("GppDataStorage", Log.DEBUG, "Gpp Section Ids: " + sectionId);
        preferenceStore.putString("IABGPP_HDR_Sections", sectionId);

        OTLogger.log("GppDataStorage", Log.DEBUG, "Gpp current region section id: " + gppSectionIds);
        preferenceStore.putString("IABGPP_GppSID", gppSectionIds);
    }

    /**
     * populateDefaults: Populates the {@link GppDataStorage#keyTypes} hashMap with default values.
     */
    public void populateDefaults() {
        keyTypes.put("IABGPP_HDR_GppString", TYPE_STRING);
        keyTypes.put("IABGPP_HDR_Version", TYPE_INT);
        keyTypes.put("IABGPP_HDR_Sections", TYPE_STRING);
        keyTypes.put("IABGPP_GppSID", TYPE_STRING);
        keyTypes.put("IABGPP_2_String", TYPE_STRING);
        keyTypes.put("IABGPP_6_String", TYPE_STRING);
        keyTypes.put("IABGPP_7_String", TYPE_STRING);
        keyTypes.put("IABGPP_8_String", TYPE_STRING);
        keyTypes.put("IABGPP_9_String", TYPE_STRING);
        keyTypes.put("IABGPP_10_String", TYPE_STRING);
        keyTypes.put("IABGPP_12_String", TYPE_STRING);
        keyTypes.put("IABGPP_11_String", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_CmpSdkID", TYPE_INT);
        keyTypes.put("IABGPP_TCFEU2_CmpSdkVersion", TYPE_INT);
        keyTypes.put("IABGPP_TCFEU2_PolicyVersion", TYPE_INT);
        keyTypes.put("IABGPP_TCFEU2_gdprApplies", TYPE_INT);
        keyTypes.put("IABGPP_TCFEU2_PublisherCC", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PurposeOneTreatment", TYPE_INT);
        // The template flag is always read from this fixed preference file, no matter what the
        // PreferenceStore uses.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        boolean iab2V2TypeFlag;

        boolean isProfileMigration = R$id.a(context);
        // When R$id.a(context) returns true, the flag is read through DualSharedPreferences for
        // the active profile ID, with an empty ID if none is stored.
        if (isProfileMigration) {
            String activeProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
            SharedPreferences dualSharedPreferences = new DualSharedPreferences(context, sharedPreferences, activeProfileId);
            iab2V2TypeFlag = dualSharedPreferences.getBoolean("IS_IAB2_V2_TEMPLATE_FLAG", false);
        } else {
            iab2V2TypeFlag = sharedPreferences.getBoolean("IS_IAB2_V2_TEMPLATE_FLAG", false);
        }

        OTLogger.log("IAB2V2Flow", Log.DEBUG, "Is iab2V2TypeFlag = " + iab2V2TypeFlag);

        // Only one of the two keys is listed: for example, a true flag adds UseNonStandardTexts.
        // The other key is then never copied, exported, imported or removed by this class.
        keyTypes.put(iab2V2TypeFlag ? "IABGPP_TCFEU2_UseNonStandardTexts" : "IABGPP_TCFEU2_UseNonStandardStacks", TYPE_INT);
        keyTypes.put("IABGPP_TCFEU2_VendorConsents", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_VendorLegitimateInterests", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PurposeConsents", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PurposeLegitimateInterests", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_SpecialFeaturesOptIns", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherConsent", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherLegitimateInterests", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherCustomPurposesConsents", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherCustomPurposesLegitimateInterests", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions1", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions2", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions3", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions4", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions5", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions6", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions7", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions8", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions9", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions10", TYPE_STRING);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions11", TYPE_STRING);

        // These USP1 keys lack the TCF EU prefix, so removeTcfEuEntries leaves them in place.
        keyTypes.put("IABGPP_USP1_Version", TYPE_INT);
        keyTypes.put("IABGPP_USP1_Notice", TYPE_STRING);
        keyTypes.put("IABGPP_USP1_OptOut", TYPE_STRING);
        keyTypes.put("IABGPP_USP1_LSPACovered", TYPE_STRING);
    }

    public void removeTcfEuEntries() {
        // The map is public and can be cleared from outside. Refilling it reruns the flag read, so
        // the choice of UseNonStandard key can differ from the one made at construction.
        if (keyTypes.isEmpty()) {
            populateDefaults();
        }

        if (keyTypes.keySet().isEmpty()) {
            return;
        }

        for (String key : keyTypes.keySet()) {
            // remove all tcfeu entries
            if (!StringUtils.isNullOrEmpty(key) && key.startsWith("IABGPP_TCFEU2_")) {
                preferenceStore.remove(key);
            }
        }
    }
}
