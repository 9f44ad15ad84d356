/*
 * Reads survey options from a private preferences file named by PREFS_NAME.
 */
package com.instabug.survey.settings;

import android.content.Context;

import com.instabug.library.Instabug;

/**
 * Survey settings, kept in their own preferences file.
 */
public class SurveySettings {

    /**
     * Public, so other code can use the same file and key.
     */
    public static final String PREFS_NAME = "instabug_survey";
    public static final String KEY_APP_STORE_RATING_ALLOWED = "app_store_rating_allowed";

    /**
     * Whether the app lets a survey send the user on to rate it in the store (off by default).
     */
    public static boolean isAppStoreRatingAllowed() {
        Context context = Instabug.getApplicationContext();
        // False when there is no application context yet or the key was never written.
        return context != null && context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_APP_STORE_RATING_ALLOWED, false);
    }
}
