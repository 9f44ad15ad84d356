/*
 * Keeps two boolean switches in shared preferences behind one get helper and one set helper. Crash
 * reporting counts as enabled only when the stored switch and the core's CRASH_REPORTING feature
 * state both allow it.
 */
package com.instabug.crash.configurations;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;

/** The crash configurations, kept in the "instabug_crash" preferences. */
public class CrashConfigurations implements CrashConfigurationProvider {

    public static final String CRASH_REPORTING_FEATURE = "CRASH_REPORTING";
    static final String KEY_ENABLED = "crash_reporting_available";
    static final String KEY_METADATA_CALLBACK = "crash_metadata_callback_enabled";

    @Nullable
    private SharedPreferences prefs() {
        Context context = Instabug.getApplicationContext();
        return context == null ? null : context.getSharedPreferences("instabug_crash", Context.MODE_PRIVATE);
    }

    private boolean get(String key) {
        SharedPreferences prefs = prefs();
        // True without a context or when the key was never written, so both switches read as on
        // until setEnabled or setMetadataCallbackEnabled stores false.
        return prefs == null || prefs.getBoolean(key, true);
    }

    private void set(String key, boolean value) {
        SharedPreferences prefs = prefs();
        // Without a context the value is dropped; apply writes to disk in the background.
        if (prefs != null) prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean isEnabled() {
        return get(KEY_ENABLED);
    }

    public void setEnabled(boolean enabled) {
        set(KEY_ENABLED, enabled);
    }

    @Override
    public boolean isCrashReportingEnabled() {
        // A stored switch of true with the feature state disabled gives false.
        return isEnabled() && InstabugCore.getFeatureState(CRASH_REPORTING_FEATURE) == Feature.State.ENABLED;
    }

    @Override
    public boolean isMetadataCallbackEnabled() {
        return get(KEY_METADATA_CALLBACK);
    }

    public void setMetadataCallbackEnabled(boolean enabled) {
        set(KEY_METADATA_CALLBACK, enabled);
    }
}
