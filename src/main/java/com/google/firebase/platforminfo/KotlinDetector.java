/*
 * Both static a overloads share one per-vendor JSON shape: the first builds that shape from a
 * vendor map and a consent source, and the second reads it back into a list of i objects holding
 * the id, a name and a k value.
 */
package com.google.firebase.platforminfo;

import com.lansano.otpublishers.headless.UI.DataModels.i;
import com.lansano.otpublishers.headless.UI.DataModels.k;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The consent SDK's own vendor-list helpers under this name (firebase-common is not on the class
 * path and has no such members).
 */
public final class KotlinDetector {
    private KotlinDetector() {
    }

    /**
     * The consent list of the vendors: {vendorId: {"name", "consent", "selected"}}, the consent
     * taken from consentSource (-1 when it has none) and "selected" set on selectedVendorId.
     */
    public static JSONObject a(boolean isGeneral, String selectedVendorId, JSONObject vendors, JSONObject consentSource) {
        JSONObject consentJson = new JSONObject();
        try {
            for (Iterator<String> ids = vendors.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject vendor = vendors.optJSONObject(id);
                // Every vendor key yields one entry, even when its value is not an object. The
                // name falls back to the id, consent falls back to -1, and selected is true only
                // for the id equal to selectedVendorId, so a null selectedVendorId selects none.
                // Example: vendors {"7":{"name":"V"}}, consentSource {"7":{"consent":1}} and
                // selectedVendorId "7" give {"7":{"name":"V","consent":1,"selected":true}}.
                JSONObject source = consentSource.optJSONObject(id);
                consentJson.put(id, new JSONObject()
                        .put("name", vendor == null ? id : vendor.optString("name", id))
                        .put("consent", source == null ? -1 : source.optInt("consent", -1))
                        .put("selected", id.equals(selectedVendorId)));
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown inside an unchecked
            // IllegalStateException rather than declared.
            throw new IllegalStateException(e);
        }
        return consentJson;
    }

    /**
     * The list items of a consent list; IAB and Google vendors are sorted by name, general vendors
     * keep the publisher's order.
     */
    public static List<i> a(JSONObject consentJson, boolean isGeneral) {
        List<i> items = new ArrayList<>();
        for (Iterator<String> ids = consentJson.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject vendor = consentJson.optJSONObject(id);
            // consent 1 maps to k.Grant, 0 maps to k.Deny, and anything else, including the -1
            // default, maps to k.None.
            int consent = vendor == null ? -1 : vendor.optInt("consent", -1);
            items.add(new i(id, vendor == null ? id : vendor.optString("name", id),
                    consent == 1 ? k.Grant : consent == 0 ? k.Deny : k.None));
        }
        if (!isGeneral) {
            // The comparison ignores case on getB(), and List.sort is stable, so ties keep their
            // earlier order.
            items.sort((x, y) -> x.getB().compareToIgnoreCase(y.getB()));
        }
        return items;
    }
}
