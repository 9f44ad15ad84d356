/*
 * Runs the whole storage path once and prints the values instead of asserting them. Server GPP
 * settings and consent status go into the default-user preferences file. The GPP header is saved,
 * the California and US national section strings are computed from those inputs, and the resulting
 * strings are backed up to a profile and restored.
 */
package com.lansano.otpublishers.headless;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublishers.headless.Internal.profile.DefaultSpHelper;
import com.lansano.otpublishers.headless.gpp.GppDataStorage;
import com.lansano.otpublishers.headless.gpp.templates.CaliforniaStringComputer;
import com.lansano.otpublishers.headless.gpp.templates.GppUsNationalStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README example: a consent app stores its GPP strings, then backs them up for a profile. */
@RunWith(RobolectricTestRunner.class)
public class ConsentExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the computers below read these values.
        app.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE).edit()
                .putString("OT_GPP_SERVER_DATA", "{\"categoryIds\":{\"salePI\":\"C1\",\"sharePI\":\"C2\",\"personalData\":\"C3\"},"
                        + "\"general\":{\"isMSPAEnabled\":true,\"mspaOptionMode\":\"Opt-Out\"}}")
                .putString("OT_CONSENT_STATUS", "{\"C1\":0,\"C3\":1}")
                .commit();

        // The section list "7_8" lets both sections 7 and 8 be stored by the calls below.
        new GppDataStorage(app).saveGppData("DBABzw~BUYAAAJY", "7_8", "7_8");
        new CaliforniaStringComputer(app).storeCaliforniaString();
        new GppUsNationalStringBuilder(app).saveUsNationalString();

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        System.out.println("IABGPP_8_String = " + defaults.getString("IABGPP_8_String", null));
        System.out.println("IABGPP_7_String = " + defaults.getString("IABGPP_7_String", null));

        DefaultSpHelper profiles = new DefaultSpHelper(app);
        // With the first five flags on, backupData removes the IAB keys from the default
        // preferences (as DefaultSpHelperTest shows), so this print is expected to show null.
        profiles.backupData("shop-user-1", true, true, true, true, true, false);
        System.out.println("after backup:  IABGPP_8_String = " + defaults.getString("IABGPP_8_String", null));
        // restoreData with the same id writes the backed-up strings back into the default
        // preferences.
        profiles.restoreData("shop-user-1", true, true, true);
        System.out.println("after restore: IABGPP_8_String = " + defaults.getString("IABGPP_8_String", null));
    }
}
