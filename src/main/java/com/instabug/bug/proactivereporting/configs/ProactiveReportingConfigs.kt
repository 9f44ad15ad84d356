/*
 * Keeps proactive reporting's settings in a private preferences file. The server names and
 * defaults from ProactiveReportingKeys serve as both preference keys and fallbacks. Each property
 * reads or writes the file on every access, so nothing is cached in the object. Unset values read
 * as off, prompt on, delay 20 seconds, interval 86400 seconds and last timestamp 0.
 */
package com.instabug.bug.proactivereporting.configs

import android.content.Context
import com.instabug.library.Instabug
import org.json.JSONObject

/** Proactive reporting's settings: on or off, the prompt, its delay and the least interval between prompts. */
interface ProactiveReportingConfigProvider {
    var isEnabled: Boolean
    var isPromptEnabled: Boolean
    var delaySeconds: Long
    var intervalSeconds: Long
    /** When the prompt was last shown, in milliseconds. */
    var lastTimestamp: Long
}

/** Applies the server's proactive-reporting configuration. */
interface ProactiveReportingConfigHandler {
    fun handle(json: JSONObject?)
}

/** Each setting's name in the server's configuration and its default. */
object ProactiveReportingKeys {
    fun enabledKey(): Pair<String, Boolean> = "enabled" to false
    fun promptEnabledKey(): Pair<String, Boolean> = "prompt_enabled" to true
    /**
     * Int defaults are widened to Long when read, because the values are stored with putLong.
     */
    fun delayKey(): Pair<String, Int> = "delay" to 20
    /**
     * 86400 seconds is one day.
     */
    fun intervalKey(): Pair<String, Int> = "interval" to 86400
}

/** The settings, kept in their own preferences file. */
class SharedPrefsProactiveReportingConfigProvider : ProactiveReportingConfigProvider {
    /**
     * Fetched on every access; the non-null assertion throws if the application context is not yet
     * available.
     */
    private val prefs
        get() = Instabug.getApplicationContext()!!
            .getSharedPreferences("instabug_proactive_reporting", Context.MODE_PRIVATE)

    /**
     * apply returns before the disk write, but a following get on the same preferences already
     * sees the new value.
     */
    override var isEnabled: Boolean
        get() = prefs.getBoolean(ProactiveReportingKeys.enabledKey().first, ProactiveReportingKeys.enabledKey().second)
        set(value) = prefs.edit().putBoolean(ProactiveReportingKeys.enabledKey().first, value).apply()

    override var isPromptEnabled: Boolean
        get() = prefs.getBoolean(ProactiveReportingKeys.promptEnabledKey().first, ProactiveReportingKeys.promptEnabledKey().second)
        set(value) = prefs.edit().putBoolean(ProactiveReportingKeys.promptEnabledKey().first, value).apply()

    override var delaySeconds: Long
        get() = prefs.getLong(ProactiveReportingKeys.delayKey().first, ProactiveReportingKeys.delayKey().second.toLong())
        set(value) = prefs.edit().putLong(ProactiveReportingKeys.delayKey().first, value).apply()

    override var intervalSeconds: Long
        get() = prefs.getLong(ProactiveReportingKeys.intervalKey().first, ProactiveReportingKeys.intervalKey().second.toLong())
        set(value) = prefs.edit().putLong(ProactiveReportingKeys.intervalKey().first, value).apply()

    override var lastTimestamp: Long
        get() = prefs.getLong("last_timestamp", 0L)
        set(value) = prefs.edit().putLong("last_timestamp", value).apply()
}
