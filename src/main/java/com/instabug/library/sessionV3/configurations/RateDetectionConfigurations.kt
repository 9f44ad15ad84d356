/*
 * Holds three detection settings as core preference delegates under fixed keys; handle overwrites
 * all three from each features response, and cooldownMicros scales the stored milliseconds.
 */
package com.instabug.library.sessionV3.configurations

import com.instabug.library.internal.servicelocator.CoreServiceLocator
import org.json.JSONObject

/**
 * The in-app review dialog detection's settings, from the features response
 * (`"rating_dialog_detection": {"enabled", "custom_dialog", "cooldown_ms"}`) and kept in the core's
 * preferences; a response without them turns the detection off.
 */
internal class RateDetectionConfigurations {
    var isEnabled: Boolean by CoreServiceLocator.corePref("ibg_rating_dialog_detection_enabled", false)
    var isCustomDialogEnabled: Boolean by CoreServiceLocator.corePref("ibg_rating_dialog_custom_enabled", false)
    /**
     * For example, cooldown_ms 5000 is stored as 5000 and read back by cooldownMicros as 5 000
     * 000.
     */
    private var cooldownMillis: Long by CoreServiceLocator.corePref("ibg_rating_dialog_cooldown_ms", 0L)

    /** The time after the app's rating-dialog API call within which a dialog counts as its regular result. */
    fun cooldownMicros(): Long = cooldownMillis * 1000

    fun handle(features: JSONObject) {
        val configs = features.optJSONObject("rating_dialog_detection")
        // Each key falls back on its own: an object without "custom_dialog" still turns custom
        // dialogs off, and a missing or non-object entry turns everything off with cooldown 0.
        isEnabled = configs?.optBoolean("enabled", false) ?: false
        isCustomDialogEnabled = configs?.optBoolean("custom_dialog", false) ?: false
        cooldownMillis = configs?.optLong("cooldown_ms", 0L) ?: 0L
    }
}
