/*
 * Binds a PreferencesProperty to the SharedPreferences given at construction by returning it from
 * pref on each access.
 */
package com.instabug.apm.configuration

import android.content.SharedPreferences
import com.instabug.library.internal.sharedpreferences.PreferencesProperty

internal open class SharedPreferencesProperty(
    private val sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: Any?
) :
    PreferencesProperty(key, defaultValue) {
    override val pref get() = sharedPreferences
}
