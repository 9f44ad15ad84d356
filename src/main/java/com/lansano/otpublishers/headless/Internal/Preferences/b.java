/*
 * Filters a vendor map by purpose in one pass into a new object and only reads its inputs. Null
 * vendors give null, while an empty filter or empty vendor map gives an empty object.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Narrows a vendor list ({vendorId: {"name", "consent", "purposes": [...]}}) to the vendors that
 * serve at least one of the purposes named by the filter's keys.
 */
public final class b {
    private b() {
    }

    public static JSONObject a(Map<String, String> purposeFilter, JSONObject vendors) {
        if (vendors == null) {
            return null;
        }
        JSONObject filtered = new JSONObject();
        for (Iterator<String> ids = vendors.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject vendor = vendors.optJSONObject(id);
            JSONArray purposes = vendor == null ? null : vendor.optJSONArray("purposes");
            // A vendor with no object or no "purposes" array is dropped. Example: filter key "p1"
            // and purposes ["p2", "p1"] keep the vendor, and break stops after the first match, so
            // it is put once.
            for (int p = 0; purposes != null && p < purposes.length(); p++) {
                if (purposeFilter.containsKey(purposes.optString(p))) {
                    try {
                        filtered.put(id, vendor);
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    break;
                }
            }
        }
        return filtered;
    }
}
