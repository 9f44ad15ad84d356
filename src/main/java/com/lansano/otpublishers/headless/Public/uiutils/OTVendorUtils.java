/*
 * Keeps one consent list per vendor mode in a map and, on request, reports to the listener after
 * storing it. getVendorsByPurpose passes straight through to b.a and touches no state.
 */
package com.lansano.otpublishers.headless.Public.uiutils;

import com.lansano.otpublishers.headless.Internal.Preferences.b;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the vendor list shown for each mode and tells the listener when one is set.
 */
public class OTVendorUtils {
    public interface ItemListener {
        void onItemClick(String vendorMode, boolean consentEmpty);
    }

    private final ItemListener listener;
    private final Map<String, JSONObject> filteredLists = new HashMap<>();

    public OTVendorUtils(ItemListener listener) {
        this.listener = listener;
    }

    public JSONObject getVendorsByPurpose(Map<String, String> purposeMap, JSONObject vendors) {
        return b.a(purposeMap, vendors);
    }

    /**
     * Keeps the consent list ({vendorId: {"consent", ...}}) of the mode; when notify is set, the
     * listener hears whether no vendor in it has withdrawn consent.
     */
    public void setFilteredList(String vendorMode, JSONObject consentJson, boolean notify) {
        // Storing comes first and replaces any earlier list of the same mode, even when notify is
        // false.
        filteredLists.put(vendorMode, consentJson);
        if (notify && listener != null) {
            boolean noneWithdrawn = true;
            for (Iterator<String> ids = consentJson.keys(); ids.hasNext(); ) {
                JSONObject vendor = consentJson.optJSONObject(ids.next());
                // A vendor counts as withdrawn only when "consent" is 0; a missing consent or a
                // non-object entry does not. Example: consents 1 and 0 report false, and an empty
                // list reports true.
                noneWithdrawn &= vendor == null || vendor.optInt("consent", -1) != 0;
            }
            listener.onItemClick(vendorMode, noneWithdrawn);
        }
    }
}
