/*
 * Implements a SharedPreferences.Editor that splits writes between two underlying editors, one for
 * a common preference file and one for a user file. Each put and remove asks CommonKeys.isUserKey
 * which file owns the key and forwards the call only to that editor. Clear, commit and apply go to
 * both editors. Pending changes stay in the two wrapped editors until commit or apply writes each
 * batch to its own file.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.Constants.CommonKeys;

import java.util.Set;

public final class DualEditor implements SharedPreferences.Editor {

    @NonNull
    public final SharedPreferences.Editor commonEditor;

    @NonNull
    public final SharedPreferences.Editor userEditor;

    /**
     * Each editor is obtained once here, so every write made through one DualEditor collects in
     * the same two pending batches until commit or apply.
     */
    public DualEditor(@NonNull SharedPreferences commonPrefs, @NonNull SharedPreferences userPrefs) {
        this.commonEditor = commonPrefs.edit();
        this.userEditor = userPrefs.edit();
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor putString(String key, @Nullable String value) {
        // This routing must match the read side in DualSharedPreferences, which uses the same
        // isUserKey test, or a stored value would be looked up in the wrong file.
        if (CommonKeys.isUserKey(key)) {
            this.userEditor.putString(key, value);
        } else {
            this.commonEditor.putString(key, value);
        }
        return this;
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values) {
        if (CommonKeys.isUserKey(key)) {
            this.userEditor.putStringSet(key, values);
        } else {
            this.commonEditor.putStringSet(key, values);
        }
        return this;
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor putInt(String key, int value) {
        if (CommonKeys.isUserKey(key)) {
            this.userEditor.putInt(key, value);
        } else {
            this.commonEditor.putInt(key, value);
        }
        return this;
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor putLong(String key, long value) {
        if (CommonKeys.isUserKey(key)) {
            this.userEditor.putLong(key, value);
        } else {
            this.commonEditor.putLong(key, value);
        }
        return this;
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor putFloat(String key, float value) {
        if (CommonKeys.isUserKey(key)) {
            this.userEditor.putFloat(key, value);
        } else {
            this.commonEditor.putFloat(key, value);
        }
        return this;
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor putBoolean(String key, boolean value) {
        if (CommonKeys.isUserKey(key)) {
            this.userEditor.putBoolean(key, value);
        } else {
            this.commonEditor.putBoolean(key, value);
        }
        return this;
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor remove(String key) {
        if (CommonKeys.isUserKey(key)) {
            this.userEditor.remove(key);
        } else {
            this.commonEditor.remove(key);
        }
        return this;
    }

    @Override
    @NonNull
    public final SharedPreferences.Editor clear() {
        // Marks both files for clearing; on the platform editor, clear is applied before any puts
        // in the same batch, whatever the call order.
        this.commonEditor.clear();
        this.userEditor.clear();
        return this;
    }

    @Override
    public final boolean commit() {
        // Both editors are always committed, even if the first one fails
        boolean commonCommitted = this.commonEditor.commit();
        boolean userCommitted = this.userEditor.commit();
        // True only when both files were written; a false result does not say which one failed,
        // and the other file keeps its changes.
        return commonCommitted && userCommitted;
    }

    @Override
    public final void apply() {
        // Both writes are queued with no result, so the caller never learns of a failure in either
        // file.
        this.commonEditor.apply();
        this.userEditor.apply();
    }
}
