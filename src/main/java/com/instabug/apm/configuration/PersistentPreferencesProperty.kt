/*
 * Preference property backed by the given SharedPreferences that routes every write to
 * persistValue and every clear to clearPersistedValue instead of the inherited behaviour.
 */
package com.instabug.apm.configuration

import android.content.SharedPreferences
import kotlin.reflect.KProperty

internal open class PersistentPreferencesProperty(
    sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: Any?
) :
    SharedPreferencesProperty(
        sharedPreferences,
        key,
        defaultValue
    ) {

    override fun clear() {
        clearPersistedValue()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        persistValue(value)
    }
}
