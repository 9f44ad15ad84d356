/*
 * Checks the GPP section string computers. Each reads the server GPP settings and the consent
 * status from the default-user preferences file, builds and encodes its section, and stores it in
 * the default preferences as IABGPP_<id>_String. It only does so when the saved section list
 * includes that id: California writes 8, Colorado 10 and Utah 11. Setup maps sale, sharing and
 * personal data to C1, C2 and C3, with MSPA on in opt-out mode, C1 consent 0 and C3 consent 1. A
 * broken setup makes a computer store nothing.
 */
package com.lansano.otpublishers.headless.gpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.gpp.templates.CaliforniaStringComputer;
import com.lansano.otpublishers.headless.gpp.templates.ColoradoStringComputer;
import com.lansano.otpublishers.headless.gpp.templates.ConnecticutStringComputer;
import com.lansano.otpublishers.headless.gpp.templates.GppUsNationalStringBuilder;
import com.lansano.otpublishers.headless.gpp.templates.GppUtahStringBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GppSectionStringsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void serverData() {
        // commit makes the server data and consent visible to every computer created later in the
        // test.
        app.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE).edit()
                .putString("OT_GPP_SERVER_DATA", "{\"categoryIds\":{\"salePI\":\"C1\",\"sharePI\":\"C2\",\"personalData\":\"C3\"},"
                        + "\"general\":{\"isMSPAEnabled\":true,\"mspaOptionMode\":\"Opt-Out\"}}")
                .putString("OT_CONSENT_STATUS", "{\"C1\":0,\"C3\":1}")
                .commit();
    }

    @Test
    public void eachSectionIsBuiltEncodedAndStored() {
        // Every section id is listed in both arguments, so each of the five computers is allowed
        // to store its string.
        new GppDataStorage(app).saveGppData("DBABM~", "7_8_10_11_12", "7_8_10_11_12");
        new CaliforniaStringComputer(app).storeCaliforniaString();
        new ColoradoStringComputer(app).storeColoradoString();
        new ConnecticutStringComputer(app).storeConnecticutString();
        new GppUsNationalStringBuilder(app).saveUsNationalString();
        new GppUtahStringBuilder(app).saveUtahString();

        // Version 1, both notices, sale opted out, sharing not, no sensitive data, MSPA opt-out mode.
        assertEquals("BUYAAAJY", defaults.getString("IABGPP_8_String", null));
        // Only the leading character is compared for the other sections, and it is the same as the
        // California string's first character.
        for (String section : new String[]{"7", "10", "11", "12"}) {
            assertTrue(section, defaults.getString("IABGPP_" + section + "_String", "").startsWith("B"));
        }
    }

    @Test
    public void withProfilesOnTheActiveProfilesConsentIsUsed() {
        SharedPreferences common = app.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        // Turning on multiple profiles with p1 active makes the computers read consent from p1's
        // store instead of the default user's.
        common.edit().putBoolean("OT_MULTI_PROFILE_ENABLED", true).putString("OT_ACTIVE_PROFILE_ID", "p1").commit();
        // p1 gets the same server data, but C1 consent is 1 rather than 0, which changes only the
        // sale field of the California string.
        new DualSharedPreferences(app, common, "p1").edit()
                .putString("OT_GPP_SERVER_DATA", common.getString("OT_GPP_SERVER_DATA", ""))
                .putString("OT_CONSENT_STATUS", "{\"C1\":1,\"C3\":1}").commit();
        new GppDataStorage(app).saveGppData("DBABM~", "8", "8");
        new CaliforniaStringComputer(app).storeCaliforniaString();
        // Sale not opted out in the profile (10), where the default user opted out (01).
        assertEquals("BUoAAAJY", defaults.getString("IABGPP_8_String", null));
    }

    @Test
    public void aKnownChildCategoryCountsOnlyWhereKnownChildIsApplicable() {
        // Colorado (10) and Utah (11) strings are stored first and kept for comparison.
        new GppDataStorage(app).saveGppData("DBABM~", "10_11", "10_11");
        new ColoradoStringComputer(app).storeColoradoString();
        new GppUtahStringBuilder(app).saveUtahString();
        String colorado = defaults.getString("IABGPP_10_String", null), utah = defaults.getString("IABGPP_11_String", null);
        SharedPreferences common = app.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        // Adding a knownChildSell category mapped to C1 into categoryIds and recomputing leaves
        // both strings unchanged.
        common.edit().putString("OT_GPP_SERVER_DATA", common.getString("OT_GPP_SERVER_DATA", "").replace("\"personalData\"", "\"knownChildSell\":\"C1\",\"personalData\"")).commit();
        new ColoradoStringComputer(app).storeColoradoString();
        new GppUtahStringBuilder(app).saveUtahString();
        assertEquals(colorado, defaults.getString("IABGPP_10_String", null));
        assertEquals(utah, defaults.getString("IABGPP_11_String", null));
    }

    @Test
    public void aStateOutsideTheRegionStoresNothing() {
        // With only "8" in the section list, the Colorado and Utah computers store no key at all.
        new GppDataStorage(app).saveGppData("DBABM~", "8", "8");
        new ColoradoStringComputer(app).storeColoradoString();
        new GppUtahStringBuilder(app).saveUtahString();
        assertFalse(defaults.contains("IABGPP_10_String"));
        assertFalse(defaults.contains("IABGPP_11_String"));
    }

    @Test
    public void brokenServerDataIsSwallowed() {
        new GppDataStorage(app).saveGppData("DBABM~", "8", "8");
        // categoryIds is a string where an object is expected, so reading the category map fails.
        app.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE).edit()
                .putString("OT_GPP_SERVER_DATA", "{\"categoryIds\":\"not an object\"}").commit();
        // The failure is caught inside storeCaliforniaString: the call returns normally and writes
        // no section 8 string.
        new CaliforniaStringComputer(app).storeCaliforniaString();
        assertFalse(defaults.contains("IABGPP_8_String"));
    }
}
