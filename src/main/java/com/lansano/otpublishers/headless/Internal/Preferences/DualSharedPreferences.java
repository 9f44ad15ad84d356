/*
 * Presents a common preference file and a per-app user file as one SharedPreferences. The
 * constructor opens the user file under a name built from a suffix that ProfileKeyHelper derives
 * from appId, then builds a single DualEditor over both files. Each typed getter and contains
 * routes by CommonKeys.isUserKey the same way the editor routes writes, so a key is read from the
 * file it was written to. Listeners are attached to both files.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.Constants.CommonKeys;
import com.lansano.otpublishers.headless.Internal.profile.ProfileKeyHelper;

import java.util.Map;
import java.util.Set;

public final class DualSharedPreferences implements SharedPreferences {

    @NonNull
    public final SharedPreferences commonPreferences;

    @NonNull
    public final DualEditor editor;

    @NonNull
    public final SharedPreferences userPreferences;

    public DualSharedPreferences(@NonNull Context context, @NonNull SharedPreferences commonPrefs, @NonNull String appId) {
        this.commonPreferences = commonPrefs;
        String hashedAppId = new ProfileKeyHelper(context).getPreferenceSuffix(appId);
        // Each distinct suffix names its own file, so different appId values keep separate user
        // data; MODE_PRIVATE limits the file to this app.
        this.userPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OTT_USER_" + hashedAppId, Context.MODE_PRIVATE);
        this.editor = new DualEditor(commonPrefs, this.userPreferences);
    }

    @Override
    @Deprecated
    public final Map<String, ?> getAll() {
        return null;
    }

    @Override
    @Nullable
    public final String getString(String key, @Nullable String defValue) {
        // The default is returned when the key is missing from the chosen file, even if the other
        // file holds it.
        return CommonKeys.isUserKey(key) ? this.userPreferences.getString(key, defValue) : this.commonPreferences.getString(key, defValue);
    }

    @Override
    @Nullable
    public final Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return CommonKeys.isUserKey(key) ? this.userPreferences.getStringSet(key, defValues) : this.commonPreferences.getStringSet(key, defValues);
    }

    @Override
    public final int getInt(String key, int defValue) {
        return CommonKeys.isUserKey(key) ? this.userPreferences.getInt(key, defValue) : this.commonPreferences.getInt(key, defValue);
    }

    @Override
    public final long getLong(String key, long defValue) {
        return CommonKeys.isUserKey(key) ? this.userPreferences.getLong(key, defValue) : this.commonPreferences.getLong(key, defValue);
    }

    @Override
    public final float getFloat(String key, float defValue) {
        return CommonKeys.isUserKey(key) ? this.userPreferences.getFloat(key, defValue) : this.commonPreferences.getFloat(key, defValue);
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue) {
        return CommonKeys.isUserKey(key) ? this.userPreferences.getBoolean(key, defValue) : this.commonPreferences.getBoolean(key, defValue);
    }

    @Override
    public final boolean contains(String key) {
        // Checks only the file the key routes to, so a key present only in the other file reports
        // false.
        return CommonKeys.isUserKey(key) ? this.userPreferences.contains(key) : this.commonPreferences.contains(key);
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor edit() {
        // Returns the same DualEditor every time, so separate edit calls share one pending batch,
        // and the first commit or apply writes all of it.
        return this.editor;
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // A listener registered on both files hears changes from either; unregistering likewise
        // removes it from both.
        this.commonPreferences.registerOnSharedPreferenceChangeListener(listener);
        this.userPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.commonPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        this.userPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
