/*
 * Factory that hands out persisting preference properties bound to one SharedPreferences instance,
 * sharing the PreferencePropertyFactory interface with the non-persisting factory.
 */
package com.instabug.apm.configuration

import android.content.SharedPreferences
import com.instabug.library.internal.sharedpreferences.PreferencesProperty

internal class PersistentPreferencesPropertyFactory(
    private val sharedPreferences: SharedPreferences
) : PreferencePropertyFactory {
    override fun create(key: String, defaultValue: Any?): PreferencesProperty {
        return PersistentPreferencesProperty(sharedPreferences = sharedPreferences, key = key, defaultValue = defaultValue)
    }
}
