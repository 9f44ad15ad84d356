/*
 * Resolves the reporting user's email and name in two steps. A value stored under an
 * identified-user key in the SDK's "instabug" preferences wins; otherwise the value InstabugCore
 * reports as entered is used.
 */
package com.instabug.library.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.settings.SettingsManager;

/**
 * The user that reports are sent as: the identified user, else what the user last entered.
 */
public class UserManagerWrapper {

    private static final String KEY_IDENTIFIED_EMAIL = "ib_identified_user_email";
    private static final String KEY_IDENTIFIED_NAME = "ib_identified_user_name";

    public static String getUserEmail() {
        String email = identified(KEY_IDENTIFIED_EMAIL);
        if (email == null) email = InstabugCore.getEnteredEmail();
        // Never returns null: when neither source has a value, the result is an empty string.
        return email == null ? "" : email;
    }

    public static String getUserName() {
        String name = identified(KEY_IDENTIFIED_NAME);
        if (name == null) name = InstabugCore.getEnteredUsername();
        return name == null ? "" : name;
    }

    private static String identified(String key) {
        Context context = Instabug.getApplicationContext();
        // Without an application context the identified value is skipped, and the entered one is
        // used.
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }
}
