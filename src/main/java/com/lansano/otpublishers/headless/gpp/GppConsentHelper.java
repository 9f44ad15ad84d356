/*
 * Keeps the context and rereads preferences on every call, so each answer follows the latest saved
 * values. shouldSkipRegulation maps a regulation name to its section id and checks it against the
 * stored underscore-separated list, and getConsentValue combines hasNotice with the consent JSON.
 * buildBitString joins values into 2-bit fields through BitStringEncoder. shouldSkipSection and
 * isNoticeApplicable return the same as their counterparts.
 */
package com.lansano.otpublishers.headless.gpp;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.appcompat.R$id;

import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceStore;
import com.lansano.otpublishers.headless.Internal.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answers the GPP templates' questions: whether a regulation's section applies to the current
 * region (IABGPP_GppSID, saved by GppDataStorage.saveGppData), whether a category carries a notice,
 * and the 2-bit opt-out value of a category from the user's consent (OT_CONSENT_STATUS, a JSON of
 * category id to 1 for consent given and 0 for withdrawn).
 */
public final class GppConsentHelper {
    private static final Map<String, String> SECTION_IDS = new HashMap<>();

    static {
        SECTION_IDS.put("USNATIONAL", "7");
        SECTION_IDS.put("CPRA", "8");
        // CPRA and CCPA share section 8, so both names are always skipped or kept together.
        SECTION_IDS.put("CCPA", "8");
        SECTION_IDS.put("COLORADO", "10");
        SECTION_IDS.put("UCPA", "11");
        SECTION_IDS.put("CTDPA", "12");
    }

    public final Context context;

    public GppConsentHelper(@NonNull Context context) {
        this.context = context;
    }

    /** True when the regulation's section is not among the current region's section ids. */
    public boolean shouldSkipRegulation(String regulation) {
        String sectionIds = new PreferenceStore(context).getString("IABGPP_GppSID");
        String sectionId = SECTION_IDS.get(regulation);
        // An unknown regulation is always skipped. Example: a stored "7_10" keeps USNATIONAL and
        // COLORADO but skips CPRA; matching compares whole pieces after the split, not substrings.
        return sectionId == null || !Arrays.asList(sectionIds.split("_")).contains(sectionId);
    }

    public boolean shouldSkipSection(String regulation) {
        return shouldSkipRegulation(regulation);
    }

    /** A category that the publisher configured for a purpose is shown to the user with a notice. */
    public boolean hasNotice(String categoryId) {
        // Only null and empty ids lack a notice; any other string has one, even if the consent
        // JSON does not know it.
        return !StringUtils.isNullOrEmpty(categoryId);
    }

    public boolean isNoticeApplicable(String categoryId) {
        return hasNotice(categoryId);
    }

    /** 0 = not applicable, 1 = opted out, 2 = did not opt out. */
    public int getConsentValue(String categoryId) {
        if (!hasNotice(categoryId)) {
            return 0;
        }
        // Uses the same source as OTPublishersHeadlessSDK.getVendorListUI: the default file,
        // wrapped for the active profile when R$id.a(context) is true.
        SharedPreferences prefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        if (R$id.a(context)) {
            prefs = new DualSharedPreferences(context, prefs, prefs.getString("OT_ACTIVE_PROFILE_ID", ""));
        }
        String consents = prefs.getString("OT_CONSENT_STATUS", "");
        try {
            JSONObject status = new JSONObject(StringUtils.isNullOrEmpty(consents) ? "{}" : consents);
            // A category missing from the JSON defaults to 1 and reads as 2; only a stored 0 gives
            // 1. Example: {"C1":0} gives 1 for C1 and 2 for C2.
            return status.optInt(categoryId, 1) == 0 ? 1 : 2;
        } catch (org.json.JSONException e) {
            // Unparsable consent JSON counts as not opted out.
            return 2;
        }
    }

    /** Appends a 2-bit field for each key present in values, in the order of keys. */
    public static StringBuilder buildBitString(Map<String, ?> values, String[] keys) {
        StringBuilder bits = new StringBuilder();
        for (String key : keys) {
            Object value = values.get(key);
            if (value != null) {
                // Absent or null keys add no bits, and each value must be an Integer or the cast
                // throws. Example: keys ["a","b"] with a=1 and b=2 give "0110".
                bits.append(BitStringEncoder.encode((Integer) value, 2));
            }
        }
        return bits;
    }
}
