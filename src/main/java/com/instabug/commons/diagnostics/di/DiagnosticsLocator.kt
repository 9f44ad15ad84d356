/*
 * Gates diagnostic counting on a stored switch: DiagnosticsConfigProvider keeps the switch in
 * shared preferences, DiagnosticsReporter checks it before each count, and DiagnosticsLocator
 * builds one lazy instance of each, with the reporter bound to the same provider the locator hands
 * out.
 */
package com.instabug.commons.diagnostics.di

import android.content.Context
import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.commons.diagnostics.configurations.CrashDiagnosticsConfigHandler
import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent
import com.instabug.library.Instabug
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabase
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabaseHelper.Companion.COLUMN_COUNT
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabaseHelper.Companion.COLUMN_KEY
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabaseHelper.Companion.TABLE_EVENTS

/** Whether exit infos are read (the backend's crashes.exit_info.enabled), kept in preferences. */
class DiagnosticsConfigProvider {
    private val preferences
        get() = Instabug.getApplicationContext()?.getSharedPreferences("instabug_diagnostics", Context.MODE_PRIVATE)

    /**
     * False without an application context or before setEnabled was ever called, so counting
     * starts off.
     */
    val isEnabled: Boolean
        get() = preferences?.getBoolean(KEY_ENABLED, false) ?: false

    fun setEnabled(enabled: Boolean) {
        preferences?.edit()?.putBoolean(KEY_ENABLED, enabled)?.apply()
    }

    private companion object {
        const val KEY_ENABLED = "exit_info_enabled"
    }
}

/** Counts each calibration event in the diagnostics database, while exit infos are enabled. */
class DiagnosticsReporter(private val configProvider: DiagnosticsConfigProvider) {
    fun report(event: CalibrationDiagnosticEvent) {
        // Read on every report, so turning the switch off stops counting at once.
        if (!configProvider.isEnabled) return
        // An upsert keyed by the event's key: the first report of reason 10 inserts
        // (exit_reason_10, 1), and the next raises that row's count to 2, so each key keeps one
        // row.
        DiagnosticsDatabase.getInstance().executeSql(
            "INSERT INTO $TABLE_EVENTS ($COLUMN_KEY, $COLUMN_COUNT) VALUES (?, 1) " +
                "ON CONFLICT($COLUMN_KEY) DO UPDATE SET $COLUMN_COUNT = $COLUMN_COUNT + 1"
        ) { statement ->
            statement.bindString(1, event.key)
            statement.executeInsert()
        }
    }
}

object DiagnosticsLocator {
    private val handler by lazy { CrashDiagnosticsConfigHandler() }
    private val provider by lazy { DiagnosticsConfigProvider() }
    private val diagnosticsReporter by lazy { DiagnosticsReporter(provider) }

    @JvmStatic
    fun getConfigHandler(): ConfigurationsListener = handler

    @JvmStatic
    fun getConfigProvider(): DiagnosticsConfigProvider = provider

    @JvmStatic
    fun getReporter(): DiagnosticsReporter = diagnosticsReporter
}
