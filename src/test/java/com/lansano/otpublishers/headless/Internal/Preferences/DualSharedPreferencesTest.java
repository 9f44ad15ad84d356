/*
 * Checks how DualSharedPreferences splits one edit between two files. The active profile id and
 * the multi-profile flag go to the common preferences passed in. Other keys go to a store tied to
 * the profile id given to the constructor.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DualSharedPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void profileKeysGoToTheUserFileAndSharedKeysToTheCommonFile() {
        SharedPreferences common = app.getSharedPreferences("common", Context.MODE_PRIVATE);
        SharedPreferences dual = new DualSharedPreferences(app, common, "profile-1");
        // All three puts are in a single edit; commit returns true only if that write succeeds.
        assertTrue(dual.edit().putString("OT_GPP_SERVER_DATA", "{}").putString("OT_ACTIVE_PROFILE_ID", "profile-1")
                .putBoolean("OT_MULTI_PROFILE_ENABLED", true).commit());

        // The server data key is not in the common file, but it can be read back through the same
        // dual instance.
        assertFalse(common.contains("OT_GPP_SERVER_DATA"));
        assertEquals("profile-1", common.getString("OT_ACTIVE_PROFILE_ID", null));
        assertTrue(common.getBoolean("OT_MULTI_PROFILE_ENABLED", false));
        assertEquals("{}", dual.getString("OT_GPP_SERVER_DATA", null));
        // A second instance for profile-2 does not see profile-1's key, so each profile id has its
        // own store.
        assertFalse(new DualSharedPreferences(app, common, "profile-2").contains("OT_GPP_SERVER_DATA"));
    }
}
