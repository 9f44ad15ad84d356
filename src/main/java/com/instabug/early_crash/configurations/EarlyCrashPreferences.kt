/*
 * Persists the early-capture flag in a private SharedPreferences file, which is opened lazily from
 * the given context. With a null context, reads return false and writes are dropped.
 */
package com.instabug.early_crash.configurations

import android.content.Context
import android.content.SharedPreferences

internal class EarlyCrashPreferences(context: Context?) {
    companion object {
        const val KEY_EARLY_CAPTURE_ENABLED = "an_crash_early_capture"
    }

    private val preferences: SharedPreferences? by lazy {
        context?.getSharedPreferences(
            "instabug_crash_minimal", Context.MODE_PRIVATE
        )
    }

    private val editor: SharedPreferences.Editor? by lazy { preferences?.edit() }

    fun isEarlyCaptureEnabled(): Boolean = preferences?.getBoolean(KEY_EARLY_CAPTURE_ENABLED, false) ?:false

    fun setEarlyCaptureEnabled(enabled: Boolean) {
        // apply updates the in-memory value at once but writes to disk asynchronously.
        editor?.putBoolean(KEY_EARLY_CAPTURE_ENABLED, enabled)?.apply()
    }
}
