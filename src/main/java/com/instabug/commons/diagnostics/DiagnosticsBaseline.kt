/*
 * Stores one timestamp under a single preferences key; it reads as 0 without an application
 * context or when nothing was stored, and a write without a context is dropped.
 */
package com.instabug.commons.diagnostics

import android.content.Context
import com.instabug.library.Instabug

/** The time of the last process exit already read, kept in the "instabug_diagnostics" preferences. */
object DiagnosticsBaseline {
    private const val KEY_BASELINE = "exit_info_baseline"

    private val preferences
        get() = Instabug.getApplicationContext()?.getSharedPreferences("instabug_diagnostics", Context.MODE_PRIVATE)

    var baseline: Long
        get() = preferences?.getLong(KEY_BASELINE, 0L) ?: 0L
        set(value) {
            preferences?.edit()?.putLong(KEY_BASELINE, value)?.apply()
        }
}
