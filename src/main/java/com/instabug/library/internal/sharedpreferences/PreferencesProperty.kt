/*
 * Base delegate that caches one preference value after the first read and writes each assignment
 * through to the preferences a subclass supplies. Reads, writes and clears all lock on the
 * delegate, so the loaded flag and the cached value change together.
 */
package com.instabug.library.internal.sharedpreferences

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * A delegated property kept in [pref] under [key]: read once and then held, written through to the preferences.
 * The value's type is that of [defaultValue] (Boolean, Int, Long, Float or String).
 */
abstract class PreferencesProperty(
    private val key: String,
    private val defaultValue: Any?
) {
    abstract val pref: SharedPreferences
    /**
     * While false, value is stale and the next read reloads it; clear() resets it.
     */
    private var loaded = false
    private var value: Any? = null

    @Suppress("UNCHECKED_CAST")
    operator fun <T> getValue(thisRef: Any?, property: KProperty<*>): T = synchronized(this) {
        if (!loaded) {
            value = read()
            loaded = true
        }
        value as T
    }

    open operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) = synchronized(this) {
        this.value = value
        loaded = true
        persistValue(value)
    }

    open fun clear() = synchronized(this) {
        loaded = false
        clearPersistedValue()
    }

    /**
     * Null and any type beyond the five supported remove the key, so a later read gives the
     * default.
     */
    fun persistValue(value: Any?) {
        val editor = pref.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            else -> editor.remove(key)
        }
        editor.apply()
    }

    fun clearPersistedValue() {
        pref.edit().remove(key).apply()
    }

    /**
     * The getter is picked by the default's type: a 0L default reads with getLong, and a null
     * default reads a String.
     */
    private fun read(): Any? = if (!pref.contains(key)) defaultValue else when (defaultValue) {
        is Boolean -> pref.getBoolean(key, defaultValue)
        is Int -> pref.getInt(key, defaultValue)
        is Long -> pref.getLong(key, defaultValue)
        is Float -> pref.getFloat(key, defaultValue)
        else -> pref.getString(key, defaultValue as String?)
    }
}
