/*
 * Stores a PercentageFeature in shared preferences as the string returned by serialize, and
 * rebuilds it on read by parsing that string into a new instance.
 */
package com.instabug.library.percentagefeatures

import android.content.SharedPreferences
import com.instabug.library.internal.sharedpreferences.PreferencesConverters

internal class PercentageFeatureConverter : PreferencesConverters.Converter<PercentageFeature> {
    override fun SharedPreferences.read(
        key: String,
        defaultValue: PercentageFeature?,
    ): PercentageFeature? {
        // An absent key returns the caller's default rather than a freshly parsed feature.
        return getString(key, null)
            ?.let {
                PercentageFeature().apply { parse(it) }
            }
            ?: defaultValue
    }

    override fun SharedPreferences.Editor.write(
        key: String,
        feature: PercentageFeature?,
    ): SharedPreferences.Editor {
        // A null feature passes a null string, which SharedPreferences treats like removing the
        // key.
        putString(key, feature?.serialize())
        return this
    }
}
