/*
 * Copies consent values between the app's default shared preferences and a per-profile preference
 * store, so that each profile's consent data can be saved and later put back. backupData reads
 * from the default store and writes into the profile store, and can also stage removal of each
 * copied key from the default store. restoreData copies in the reverse direction and never removes
 * anything from the profile store. Both methods name the profile store with a key that
 * ProfileKeyHelper derives from the lowercased profile id. Both pass the key-by-key copying to
 * copyConsentKeys, which uses copyGppKeys for the keys that GppDataStorage lists.
 */
package com.lansano.otpublishers.headless.Internal.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import com.lansano.otpublishers.headless.gpp.GppDataStorage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds only the Context and creates new preference handles and helpers on every call, so nothing
 * is cached between backups and restores.
 */
public final class DefaultSpHelper {

    /**
     * Used to open both preference stores and to build the ProfileKeyHelper and GppDataStorage
     * instances each method needs.
     */
    public final Context context;

    public DefaultSpHelper(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Does nothing unless backUpDefaultSharedPreferenceValues is true; the four copy flags are
     * passed unchanged to copyConsentKeys to choose the key groups that are copied.
     */
    public final void backupData(String currentActiveProfileId, boolean backUpDefaultSharedPreferenceValues,
                    boolean clearDefaultSharedPreferenceValues,
                    boolean copyTCFKeys, boolean copyUSKeys, boolean copyAllGPPKeys, boolean copyTCFEUKeys) {
        // A null or empty id would give no usable store name, so the call logs and returns without
        // touching either store.
        if (currentActiveProfileId == null || StringUtils.isNullOrEmpty(currentActiveProfileId)) {
            OTLogger.log("DefaultSPHelper", Log.DEBUG, "backupData called with empty currentActiveProfileId, back up failed.");
            return;
        }
        if (backUpDefaultSharedPreferenceValues) {
            OTLogger.log("DefaultSPHelper", Log.DEBUG, "Taking backup of default shared preference data, profile id = " + currentActiveProfileId);
            OTLogger.log("DefaultSPHelper", Log.DEBUG, "Clearing default shared preference keys after the back up completes. Flag = " + clearDefaultSharedPreferenceValues);

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Lowercasing with Locale.US gives the same result on every device locale, so an id
            // such as "Profile-A" and "profile-a" lead to the same key and the same store.
            String profileKey = new ProfileKeyHelper(context).getProfileKey(currentActiveProfileId.toLowerCase(Locale.US));
            // The store name must match the one built in restoreData, or a restore will not find
            // the backup.
            SharedPreferences profileSharedPreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OTT_USER_" + profileKey,
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor backedUpEditor = profileSharedPreferences.edit();
            // When set, copied keys are also removed from the default preferences
            SharedPreferences.Editor sharedPreferencesEditor = null;
            // Without the clear flag the remover stays null, and copyConsentKeys then copies
            // without deleting anything from the default store.
            if (clearDefaultSharedPreferenceValues) {
                sharedPreferencesEditor = defaultSharedPreferences.edit();
            }

            copyConsentKeys(
                    defaultSharedPreferences,
                    backedUpEditor, sharedPreferencesEditor, copyTCFKeys, copyUSKeys, copyAllGPPKeys, copyTCFEUKeys);

            // Removals were only staged in the second editor, so every read in copyConsentKeys
            // still saw the full default store; the backup editor is applied first, and the
            // removal editor is applied only afterwards.
            backedUpEditor.apply();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.apply();
            }
        }
    }

    /**
     * Does nothing unless restoreSharedPreferenceValues is true; the profile store is only read,
     * and the values are written into the default store.
     */
    public final void restoreData(
            @NonNull String profileId, boolean restoreSharedPreferenceValues,
            boolean restoreUsKeys, boolean restoreGpp
    ) {
        if (restoreSharedPreferenceValues) {
            OTLogger.log("DefaultSPHelper", Log.DEBUG, "Restore of default shared preference data, profile id = " + profileId);

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Must derive the key exactly as backupData does, including the Locale.US lowercasing,
            // to open the store the backup wrote.
            String profileKey = new ProfileKeyHelper(context).getProfileKey(profileId.toLowerCase(Locale.US));
            SharedPreferences profileSharedPreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OTT_USER_" + profileKey,
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor restoredEditor = defaultSharedPreferences.edit();
            // TCF keys are always restored here, US and full GPP copying follow the caller's
            // flags, the TCF EU subset is not requested, and the null remover leaves the backup in
            // the profile store.
            copyConsentKeys(
                    profileSharedPreferences,
                    restoredEditor, null, true, restoreUsKeys, restoreGpp, false);
            if (restoreGpp) {
                copyGppKeys(profileSharedPreferences, restoredEditor, null);
            }
            // Nothing reaches the default store until this apply; all earlier puts were only
            // staged in the editor.
            restoredEditor.apply();

        }
    }

    /**
     * Copies each selected key only when the source contains it, keeping its int or string type,
     * and stages a removal on sourceRemover when one is given. A key that is absent in the source
     * is neither written nor removed, so the destination keeps whatever value it already held.
     */
    public final void copyConsentKeys(@NonNull SharedPreferences source, @NonNull SharedPreferences.Editor destination,
                                 SharedPreferences.Editor sourceRemover,
                                 boolean copyTCFKeys, boolean copyUSKeys, boolean copyAllGPPKeys, boolean copyTCFEUKeys) {
        if (copyTCFKeys) {
            // Because contains is checked first, the -1 default passed to getInt is not the value
            // that gets written for a key that is present.
            if (source.contains("IABTCF_CmpSdkID")) {
                destination.putInt("IABTCF_CmpSdkID", source.getInt("IABTCF_CmpSdkID", -1));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_CmpSdkID");
                }
            }

            if (source.contains("IABTCF_CmpSdkVersion")) {
                destination.putInt("IABTCF_CmpSdkVersion", source.getInt("IABTCF_CmpSdkVersion", -1));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_CmpSdkVersion");
                }
            }

            if (source.contains("IABTCF_PolicyVersion")) {
                destination.putInt("IABTCF_PolicyVersion", source.getInt("IABTCF_PolicyVersion", -1));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PolicyVersion");
                }
            }

            if (source.contains("IABTCF_gdprApplies")) {
                destination.putInt("IABTCF_gdprApplies", source.getInt("IABTCF_gdprApplies", -1));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_gdprApplies");
                }
            }

            if (source.contains("IABTCF_PurposeOneTreatment")) {
                destination.putInt("IABTCF_PurposeOneTreatment", source.getInt("IABTCF_PurposeOneTreatment", -1));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PurposeOneTreatment");
                }
            }

            if (
                    source.contains("IABTCF_PublisherCC")) {
                // String keys follow the same pattern as the int keys above, with an empty-string
                // default that the contains check keeps from being used.
                destination.putString("IABTCF_PublisherCC", source.getString("IABTCF_PublisherCC", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PublisherCC");
                }
            }

            if (
                    source.contains("IABTCF_PublisherCC")) {
                destination.putString("IABTCF_PublisherCC", source.getString("IABTCF_PublisherCC", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PublisherCC");
                }
            }

            if (
                    source.contains("IABTCF_TCString")) {
                destination.putString("IABTCF_TCString", source.getString("IABTCF_TCString", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_TCString");
                }
            }

            if (
                    source.contains("IABTCF_VendorConsents")) {
                destination.putString("IABTCF_VendorConsents", source.getString("IABTCF_VendorConsents", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_VendorConsents");
                }
            }

            if (
                    source.contains("IABTCF_VendorLegitimateInterests")) {
                destination.putString("IABTCF_VendorLegitimateInterests", source.getString("IABTCF_VendorLegitimateInterests", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_VendorLegitimateInterests");
                }
            }

            if (
                    source.contains("IABTCF_PurposeConsents")) {
                destination.putString("IABTCF_PurposeConsents", source.getString("IABTCF_PurposeConsents", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PurposeConsents");
                }
            }

            if (
                    source.contains("IABTCF_PurposeLegitimateInterests")) {
                destination.putString("IABTCF_PurposeLegitimateInterests", source.getString("IABTCF_PurposeLegitimateInterests", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PurposeLegitimateInterests");
                }
            }

            if (
                    source.contains("IABTCF_SpecialFeaturesOptIns")) {
                destination.putString("IABTCF_SpecialFeaturesOptIns", source.getString("IABTCF_SpecialFeaturesOptIns", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_SpecialFeaturesOptIns");
                }
            }

            if (
                    source.contains("IABTCF_PublisherConsent")) {
                destination.putString("IABTCF_PublisherConsent", source.getString("IABTCF_PublisherConsent", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PublisherConsent");
                }
            }

            if (
                    source.contains("IABTCF_PublisherLegitimateInterests")) {
                destination.putString("IABTCF_PublisherLegitimateInterests", source.getString("IABTCF_PublisherLegitimateInterests", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PublisherLegitimateInterests");
                }
            }

            if (
                    source.contains("IABTCF_PublisherCustomPurposesConsents")) {
                destination.putString("IABTCF_PublisherCustomPurposesConsents", source.getString("IABTCF_PublisherCustomPurposesConsents", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PublisherCustomPurposesConsents");
                }
            }

            if (
                    source.contains("IABTCF_PublisherCustomPurposesLegitimateInterests")) {
                destination.putString("IABTCF_PublisherCustomPurposesLegitimateInterests", source.getString("IABTCF_PublisherCustomPurposesLegitimateInterests", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_PublisherCustomPurposesLegitimateInterests");
                }
            }

            if (
                    source.contains("IABTCF_AddtlConsent")) {
                destination.putString("IABTCF_AddtlConsent", source.getString("IABTCF_AddtlConsent", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_AddtlConsent");
                }
            }

            // Checks the numbered keys IABTCF_PublisherRestrictions1 through
            // IABTCF_PublisherRestrictions11, eleven in total, and copies only those that exist.
            for (int i = 1; i <= 11; i++) {
                String publisherRestrictionKey = "IABTCF_PublisherRestrictions" + i;
                if (source.contains(publisherRestrictionKey)) {
                    destination.putString(publisherRestrictionKey, source.getString(publisherRestrictionKey, ""));
                    if (sourceRemover != null) {
                        sourceRemover.remove(publisherRestrictionKey);
                    }
                }
            }

            if (source.contains("IABTCF_UseNonStandardStacks")) {
                destination.putInt("IABTCF_UseNonStandardStacks", source.getInt("IABTCF_UseNonStandardStacks", -1));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_UseNonStandardStacks");
                }
            }

            if (source.contains("IABTCF_UseNonStandardTexts")) {
                destination.putInt("IABTCF_UseNonStandardTexts", source.getInt("IABTCF_UseNonStandardTexts", -1));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABTCF_UseNonStandardTexts");
                }
            }
        }

        // The US string is copied independently of the TCF flag, so a caller can copy it alone.
        if (copyUSKeys) {
            if (source.contains("IABUSPrivacy_String")) {
                destination.putString("IABUSPrivacy_String", source.getString("IABUSPrivacy_String", ""));
                if (sourceRemover != null) {
                    sourceRemover.remove("IABUSPrivacy_String");
                }
            }
        }

        // A full GPP copy takes precedence: when copyAllGPPKeys and copyTCFEUKeys are both true,
        // only copyGppKeys runs, and it also stages removals when a remover is given.
        if (copyAllGPPKeys) {
            copyGppKeys(source, destination, sourceRemover);
        } else if (copyTCFEUKeys) {
            // Only the GPP keys of the TCF EU section are copied, and none are removed from the source
            GppDataStorage gppDataStorage = new GppDataStorage(context);
            // The key list and each key's type come from GppDataStorage; the keys are not read
            // from the source store.
            HashMap<String, Integer> keyTypes = gppDataStorage.keyTypes;
            if (!keyTypes.keySet().isEmpty()){
                for (String key : keyTypes.keySet()) {
                    // Only keys that begin with "IABGPP_TCFEU2_" pass this check; every other GPP
                    // key in the map is skipped.
                    if (!StringUtils.isNullOrEmpty(key) && (StringUtils.isNullOrEmpty(key) || key.startsWith("IABGPP_TCFEU2_"))) {
                        Integer type = keyTypes.get(key);
                        // A key whose mapped type is neither TYPE_INT nor TYPE_STRING is not
                        // copied.
                        if (Objects.equals(type, GppDataStorage.TYPE_INT)) {
                            if (source.contains(key))
                                destination.putInt(key, source.getInt(key, -1));
                        } else if (Objects.equals(type, GppDataStorage.TYPE_STRING)){
                            if (source.contains(key)) {
                                destination.putString(key, source.getString(key, ""));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks every key that GppDataStorage lists and uses the mapped type to choose putInt or
     * putString. Each key present in the source is copied, and its removal is staged when
     * sourceRemover is not null.
     */
    public final void copyGppKeys(@NonNull SharedPreferences source, @NonNull SharedPreferences.Editor destination, SharedPreferences.Editor sourceRemover) {
        GppDataStorage gppDataStorage = new GppDataStorage(context);
        HashMap<String, Integer> keyTypes = gppDataStorage.keyTypes;
        // With no listed keys, nothing is copied or removed.
        if (keyTypes.keySet().isEmpty()) {
            return;
        }

        for (String key : keyTypes.keySet()) {
            // Null or empty key names are skipped, so they are never looked up in the source.
            if (StringUtils.isNullOrEmpty(key)) {
                continue;
            }

            Integer type = keyTypes.get(key);
            // Objects.equals handles a null type safely, so a key without a mapped type falls
            // through both branches and is left alone.
            if (Objects.equals(type, GppDataStorage.TYPE_INT)) {
                if (source.contains(key)) {
                    destination.putInt(key, source.getInt(key, -1));
                    if (sourceRemover != null) {
                        sourceRemover.remove(key);
                    }
                }
            } else if (Objects.equals(type, GppDataStorage.TYPE_STRING)){
                if (source.contains(key)) {
                    destination.putString(key, source.getString(key, ""));
                    if (sourceRemover != null) {
                        sourceRemover.remove(key);
                    }
                }
            }
        }
    }
}
