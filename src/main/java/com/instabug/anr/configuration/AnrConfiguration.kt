/*
 * Holds the ANR switches in memory and reloads them from the "instabug_anr" preferences whenever
 * the features response or the repro modes are handled. Writes use commit, so the start() that
 * follows reads what was just stored. Only a change in the enabled or exit-info pair posts a
 * Features event, and reporting also needs crash reporting to be on.
 */
package com.instabug.anr.configuration

import android.content.Context
import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.crash.utils.CrashReportingUtility
import com.instabug.library.Instabug
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.visualusersteps.ReproConfigurationsProvider
import org.json.JSONObject

/** Whether ANRs are reported, and whether the OS's exit infos report them instead of the detection thread. */
interface AnrConfiguration : ReproConfigurationsProvider {
    val isEnabled: Boolean
    val isSupported: Boolean
}

/** The ANR switches that background ANRs read. */
interface AnrConfigurationProvider {
    /** ANRs are reported. */
    fun isAnrEnabled(): Boolean

    /** ANRs are reported and come from the OS's exit records (exit_info) instead of the detection thread. */
    fun isAnrAvailable(): Boolean
}

/**
 * The ANR settings: the backend's "anr" {enabled, exit_info} and the repro mode, kept in the
 * "instabug_anr" preferences.
 */
internal class AnrConfigurations : AnrConfiguration, AnrConfigurationProvider, ConfigurationsListener {
    private val preferences
        get() = Instabug.getApplicationContext()?.getSharedPreferences("instabug_anr", Context.MODE_PRIVATE)

    /**
     * Volatile so a refresh on one thread is seen by readers on another without locking.
     */
    @Volatile private var available = false
    @Volatile private var exitInfo = false
    @Volatile private var reproMode = 0

    override val isEnabled: Boolean
        get() = available && CrashReportingUtility.isCrashReportingEnabled()

    override val isSupported: Boolean
        get() = exitInfo

    /**
     * Repro steps count as on only with ANRs enabled and a stored mode above 0.
     */
    override val isReproStepsEnabled: Boolean
        get() = isEnabled && reproMode > 0

    override fun isAnrEnabled() = isEnabled

    override fun isAnrAvailable() = isEnabled && isSupported

    /** Reads the stored settings. */
    override fun start() {
        // Without an application context the current in-memory values stay as they are.
        val prefs = preferences ?: return
        available = prefs.getBoolean(KEY_AVAILABLE, false)
        exitInfo = prefs.getBoolean(KEY_EXIT_INFO, false)
        reproMode = prefs.getInt(KEY_REPRO_MODE, 0)
    }

    /** Stores the response's settings; a change is told to the plugins as a Features event. */
    override fun onFeaturesFetched(featuresResponse: String?) {
        val before = available to exitInfo
        // A null response returns from the whole method, so nothing is stored and no event is
        // posted; unparsable JSON or a missing "anr" object stores false for both switches.
        val config = runCatching { JSONObject(featuresResponse ?: return).optJSONObject("anr") }.getOrNull()
        preferences?.edit()
            ?.putBoolean(KEY_AVAILABLE, config?.optBoolean("enabled", false) ?: false)
            ?.putBoolean(KEY_EXIT_INFO, config?.optBoolean("exit_info", false) ?: false)
            ?.commit()
        start()
        // E.g. (true, false) before and a response with enabled and exit_info both true gives
        // (true, true), so Features is posted; an identical response posts nothing.
        if (before != (available to exitInfo)) IBGCoreEventSubscriber.post(IBGSdkCoreEvent.Features)
    }

    /**
     * A non-Int or missing entry for the repro key stores nothing, yet the settings are still
     * reloaded.
     */
    override fun handle(modes: Map<*, *>) {
        (modes[REPRO_FEATURE_KEY] as? Int)?.let { preferences?.edit()?.putInt(KEY_REPRO_MODE, it)?.commit() }
        start()
    }

    private companion object {
        const val KEY_AVAILABLE = "anr_available"
        const val KEY_EXIT_INFO = "anr_exit_info"
        const val KEY_REPRO_MODE = "anr_repro_mode"
        const val REPRO_FEATURE_KEY = 1
    }
}
