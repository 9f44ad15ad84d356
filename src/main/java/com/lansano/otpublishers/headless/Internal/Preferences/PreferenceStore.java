/*
 * Wraps the app's default SharedPreferences file with single-key reads and writes, and each write
 * is applied asynchronously on its own.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

public final class PreferenceStore {
    @NonNull
    public final SharedPreferences sharedPreferences;

    public PreferenceStore(@NonNull Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final void putInt(@NonNull String keyAsset, int value) {
        this.sharedPreferences.edit().putInt(keyAsset, value).apply();
    }

    public final void putString(@NonNull String keyAsset, String value) {
        this.sharedPreferences.edit().putString(keyAsset, value).apply();
    }

    public final int getInt(String keyAsset) {
        // Returns -1 when the key is absent, so a missing key looks the same as a stored -1.
        return this.sharedPreferences.getInt(keyAsset, -1);
    }

    public final String getString(String keyAsset) {
        // A missing key gives an empty string, not null.
        return this.sharedPreferences.getString(keyAsset, "");
    }

    public final void remove(String key) {
        SharedPreferences sharedPreferences = this.sharedPreferences;
        // Skips opening an editor and queuing a write when the key is not stored.
        if (sharedPreferences.contains(key)) {
            sharedPreferences.edit().remove(key).apply();
        }
    }
}
