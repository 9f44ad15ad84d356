/*
 * Keeps the welcome message state in a private preferences file, read afresh on each call; an
 * unset state reads as live.
 */
package com.instabug.bug.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabug.library.Instabug;

/**
 * Bug-reporting settings, kept in their own preferences file.
 */
public class BugSettings {

    /** The welcome message states: live, beta, disabled. */
    public static final int WELCOME_MESSAGE_LIVE = 0;
    /**
     * Any int is stored as given, because the setter does not check that it is one of these three.
     */
    public static final int WELCOME_MESSAGE_BETA = 1;
    public static final int WELCOME_MESSAGE_DISABLED = 2;

    private static final String KEY_WELCOME_MESSAGE_STATE = "welcome_message_state";
    private static final BugSettings INSTANCE = new BugSettings();

    public static BugSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Instabug.getApplicationContext().getSharedPreferences("instabug_bug_reporting", Context.MODE_PRIVATE);
    }

    public int getWelcomeMessageState() {
        return prefs().getInt(KEY_WELCOME_MESSAGE_STATE, WELCOME_MESSAGE_LIVE);
    }

    public void setWelcomeMessageState(int state) {
        // apply writes asynchronously, but a following read in the same process already returns
        // the new state.
        prefs().edit().putInt(KEY_WELCOME_MESSAGE_STATE, state).apply();
    }
}
