/*
 * Factory creating plain SharedPreferencesProperty instances on one SharedPreferences; unlike the
 * persistent factory, it leaves set and clear to the inherited behaviour.
 */
package com.instabug.apm.configuration

import android.content.SharedPreferences
import com.instabug.library.internal.sharedpreferences.PreferencesProperty

internal class SharedPreferencesPropertyFactory(
    private val sharedPreferences: SharedPreferences
) : PreferencePropertyFactory {
    override fun create(key: String, defaultValue: Any?): PreferencesProperty {
        return SharedPreferencesProperty(sharedPreferences, key, defaultValue)
    }
}
