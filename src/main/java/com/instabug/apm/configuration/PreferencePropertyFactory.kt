/*
 * Builds a preferences-backed property for a key with its default.
 */
package com.instabug.apm.configuration

import com.instabug.library.internal.sharedpreferences.PreferencesProperty

interface PreferencePropertyFactory {
    fun create(key: String, defaultValue: Any?): PreferencesProperty
}
