/*
 * Builds property delegates over preferences fetched through a function on every access, so they
 * work once the SDK has a context. PercentageFeature values go through its converter, Booleans
 * keep their preference type, and other values are written as text and read back by the default's
 * type.
 */
package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences
import com.instabug.library.percentagefeatures.PercentageFeature
import com.instabug.library.percentagefeatures.PercentageFeatureConverter
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object PreferencesConverters {
    /** Reads and writes values of a type the preferences don't hold by themselves. */
    interface Converter<T> {
        /**
         * Extension members, usable only with a converter in scope, as in with(converter) {
         * prefs.read(key, default) }.
         */
        fun SharedPreferences.read(key: String, defaultValue: T?): T?
        fun SharedPreferences.Editor.write(key: String, value: T?): SharedPreferences.Editor
    }
}

/** Makes delegated properties kept in the preferences that it gets (null before the SDK has a context). */
class PreferencesPropertyFactory(private val preferences: () -> SharedPreferences?) {

    /** A property kept under the key; with no stored value (or no preferences) it is the default. */
    inner class Property<T>(private val key: String, private val defaultValue: T) : ReadWriteProperty<Any?, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            val prefs = preferences()
            // No preferences and no stored key both give the default.
            if (prefs == null || !prefs.contains(key)) {
                // A feature default is handed out as a copy, so changing it changes no later default.
                return if (defaultValue is PercentageFeature) PercentageFeature().apply { parse(defaultValue.serialize()) } as T
                else defaultValue
            }
            // Parsing follows the default's type: a stored "42" reads back as 42 for an Int
            // default, or 42L for a Long default.
            return when (defaultValue) {
                is PercentageFeature -> with(PercentageFeatureConverter()) { prefs.read(key, defaultValue) }
                is Boolean -> prefs.getBoolean(key, defaultValue)
                is Int -> prefs.all[key].toString().toInt()
                is Long -> prefs.all[key].toString().toLong()
                else -> prefs.all[key]
            } as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val editor = preferences()?.edit() ?: return
            // Int, Long and other non-null values are stored as text for getValue to parse; null
            // removes the key.
            when (value) {
                is PercentageFeature -> with(PercentageFeatureConverter()) { editor.write(key, value) }
                is Boolean -> editor.putBoolean(key, value)
                null -> editor.remove(key)
                else -> editor.putString(key, value.toString())
            }
            editor.apply()
        }

        /**
         * Removes only the stored value, so the next read gives the default.
         */
        fun clear() {
            preferences()?.edit()?.remove(key)?.apply()
        }
    }

    /**
     * The PercentageFeature overload is more specific, so it wins for such defaults and gives a
     * nullable property.
     */
    fun <T> create(key: String, defaultValue: T): Property<T> = Property(key, defaultValue)

    /** A stored feature can be absent (cleared): its property is nullable. */
    fun create(key: String, defaultValue: PercentageFeature): Property<PercentageFeature?> = Property(key, defaultValue)
}
