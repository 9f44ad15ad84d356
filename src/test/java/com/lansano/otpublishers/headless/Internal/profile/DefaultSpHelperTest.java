/*
 * Checks DefaultSpHelper moving IAB consent keys between the app's default preferences and a
 * per-profile store. backupData copies the keys out and, depending on its flags, removes them from
 * the defaults; restoreData puts them back. The id passed in chooses the profile, and an empty id
 * makes backup do nothing.
 */
package com.lansano.otpublishers.headless.Internal.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultSpHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void restoreAfterBackupFindsTheSameValues() {
        // The strings, an int and a GPP section string together cover both value types and several
        // key groups.
        defaults.edit().putString("IABTCF_TCString", "CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA")
                .putInt("IABTCF_gdprApplies", 1).putString("IABUSPrivacy_String", "1YNN")
                .putString("IABGPP_7_String", "BVVVVVVVVWA").commit();
        DefaultSpHelper helper = new DefaultSpHelper(app);

        // With the first five flags on, the TCF and GPP keys leave the default preferences.
        helper.backupData("Profile-A", true, true, true, true, true, false);
        assertFalse(defaults.contains("IABTCF_TCString"));
        assertFalse(defaults.contains("IABGPP_7_String"));

        // Restoring with "profile-a" finds data backed up under "Profile-A", so the id matches
        // regardless of case.
        helper.restoreData("profile-a", true, true, true);
        assertEquals("CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA", defaults.getString("IABTCF_TCString", null));
        // gdprApplies comes back as an int: getInt would throw if it had been restored as a
        // string.
        assertEquals(1, defaults.getInt("IABTCF_gdprApplies", -1));
        assertEquals("1YNN", defaults.getString("IABUSPrivacy_String", null));
        assertEquals("BVVVVVVVVWA", defaults.getString("IABGPP_7_String", null));
    }

    @Test
    public void theBackupIsTheFileThatTheProfileReads() {
        defaults.edit().putString("IABUSPrivacy_String", "1YYN").commit();
        // With this flag pattern the value stays in the defaults while a copy is written to the
        // profile.
        new DefaultSpHelper(app).backupData("Profile-A", true, false, false, true, false, false);

        SharedPreferences common = app.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        // The copy is readable through DualSharedPreferences over the default-user common file
        // with the same id, so backup writes exactly the store the profile reads.
        assertEquals("1YYN", new DualSharedPreferences(app, common, "Profile-A").getString("IABUSPrivacy_String", null));
        assertEquals("1YYN", defaults.getString("IABUSPrivacy_String", null));
    }

    @Test
    public void anEmptyProfileIdBacksUpNothing() {
        defaults.edit().putString("IABUSPrivacy_String", "1YYN").commit();
        // An empty profile id makes backup a no-op, and the default value is left as it was.
        new DefaultSpHelper(app).backupData("", true, true, false, true, false, false);
        assertEquals("1YYN", defaults.getString("IABUSPrivacy_String", null));
    }
}
