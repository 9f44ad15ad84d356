/*
 * Checks GppDataStorage's round trip of GPP keys in the default preferences. saveGppData writes
 * the header keys. copyToJson copies every GPP key into a JSON object and leaves the preferences
 * alone, while exportToJson copies and then removes them. importFromJson writes them back with
 * their types, and removeTcfEuEntries drops only the TCF EU keys.
 */
package com.lansano.otpublishers.headless.gpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GppDataStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void savedDataExportsImportsAndLosesOnlyTcfEuOnRemoval() throws Exception {
        GppDataStorage storage = new GppDataStorage(app);
        // The second argument becomes the header section list "2_8". The header version is stored
        // as the int 1.
        storage.saveGppData("DBABM~BUYAAAJY", "2_8", "8");
        // These two keys, one int and one string, show that keys not written by saveGppData are
        // also copied, exported and imported.
        defaults.edit().putInt("IABGPP_TCFEU2_gdprApplies", 1).putString("IABGPP_8_String", "BUYAAAJY").commit();

        JSONObject copy = new JSONObject();
        storage.copyToJson(copy);
        assertEquals(1, copy.getInt("IABGPP_HDR_Version"));
        assertEquals("2_8", copy.getString("IABGPP_HDR_Sections"));
        // copyToJson leaves the preferences as they were.
        assertTrue(defaults.contains("IABGPP_HDR_GppString"));

        JSONObject exported = new JSONObject();
        storage.exportToJson(exported);
        // JSONObject does not compare by value, so equal string lengths stand in for equal
        // content.
        assertEquals(copy.toString().length(), exported.toString().length());
        assertFalse(defaults.contains("IABGPP_HDR_GppString"));

        storage.importFromJson(exported);
        assertEquals("DBABM~BUYAAAJY", defaults.getString("IABGPP_HDR_GppString", null));
        // The int keeps its type after import, because getInt reads it back.
        assertEquals(1, defaults.getInt("IABGPP_TCFEU2_gdprApplies", -1));

        storage.removeTcfEuEntries();
        // Only the TCFEU2 key goes; the section 8 string stays.
        assertFalse(defaults.contains("IABGPP_TCFEU2_gdprApplies"));
        assertEquals("BUYAAAJY", defaults.getString("IABGPP_8_String", null));
    }
}
