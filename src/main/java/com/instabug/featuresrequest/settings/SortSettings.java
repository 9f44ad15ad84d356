/*
 * Reads and writes feature-request settings in a private SharedPreferences file, fetched through
 * the application context from Instabug on every call, so nothing is cached here. Writes use
 * apply, which updates the in-memory values at once and saves them to disk later.
 */
package com.instabug.featuresrequest.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabug.library.Instabug;

/**
 * Feature-request settings, kept in their own preferences file: the list's sort option and the
 * new-feature form's user identification and email requirement.
 */
public class SortSettings {

    private static final String PREFS_NAME = "instabug_feature_requests";
    private static final String KEY_SORT_OPTION = "sort_option";
    private static final String KEY_EMAIL_REQUIRED = "email_required";
    private static final String KEY_USER_IDENTIFICATION = "user_identification_enabled";
    private static final SortSettings INSTANCE = new SortSettings();

    public static SortSettings getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return Instabug.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 is top rated, 1 (the default) recently updated.
     */
    public static int getSortOption() {
        // Returns whatever int was last stored; when nothing is stored yet, it returns recently
        // updated.
        return prefs().getInt(KEY_SORT_OPTION, 1);
    }

    public static void setSortOption(int sortOption) {
        prefs().edit().putInt(KEY_SORT_OPTION, sortOption).apply();
    }

    public boolean isUserIdentificationEnabled() {
        // True when nothing has been stored.
        return prefs().getBoolean(KEY_USER_IDENTIFICATION, true);
    }

    public boolean isEmailRequired() {
        // False when nothing is stored, so email stays optional until setEmailRequired(true).
        return prefs().getBoolean(KEY_EMAIL_REQUIRED, false);
    }

    public void setEmailRequired(boolean required) {
        prefs().edit().putBoolean(KEY_EMAIL_REQUIRED, required).apply();
    }
}
