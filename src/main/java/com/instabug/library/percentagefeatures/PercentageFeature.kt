/*
 * Decides a percentage feature from one random draw per instance, and serializes the draw with the
 * shares so that parse can restore it.
 */
package com.instabug.library.percentagefeatures

import org.json.JSONObject
import kotlin.random.Random

/**
 * A feature the backend turns on for a share (percentage, 0..1) of devices: this device draws
 * once, and the feature is on while its draw is below the share.
 */
class PercentageFeature {
    var percentage: Double = 0.0
    var defaultPercentage: Double = 0.0
    private var draw: Double = Random.nextDouble()

    /**
     * For example, share 0.3 is on with draw 0.25 and off with draw 0.4; share 0 is always off,
     * and 1.0 is always on because the draw stays below 1.
     */
    fun isEnabled(): Boolean = percentage > 0.0 && draw < percentage

    fun serialize(): String = JSONObject()
        .put(KEY_PERCENTAGE, percentage).put(KEY_DEFAULT, defaultPercentage).put(KEY_DRAW, draw).toString()

    fun parse(text: String) {
        val json = JSONObject(text)
        percentage = json.optDouble(KEY_PERCENTAGE, 0.0)
        defaultPercentage = json.optDouble(KEY_DEFAULT, 0.0)
        // Text without a draw keeps the current one, while a missing percentage resets to 0 and
        // turns the feature off.
        draw = json.optDouble(KEY_DRAW, draw)
    }

    private companion object {
        const val KEY_PERCENTAGE = "percentage"
        const val KEY_DEFAULT = "default_percentage"
        const val KEY_DRAW = "draw"
    }
}
