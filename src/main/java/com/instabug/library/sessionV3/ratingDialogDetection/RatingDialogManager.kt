package com.instabug.library.sessionV3.ratingDialogDetection

import com.instabug.library.sessionV3.configurations.RateDetectionConfigurations
import com.instabug.library.sessionV3.configurations.SessionConfigurations
import com.instabug.library.sessionV3.manager.SessionManager
import com.instabug.library.sessionV3.providers.AppDataProvider
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.logVerbose
import org.json.JSONObject
import java.util.concurrent.Executor

/**
 * Owns the rating dialog's session-scoped lifecycle:
 *
 * - Tracks last dialog api invocation time, at the [recordDialogApi] method
 *   when custom store rating dialog flow is enabled.
 * - Decorates rating data: returns the JSON unchanged outside a dialog window.
 *   When it is a dialog window, it includes [CUSTOM_STORE_RATE_MODE] key.
 */
internal class RatingDialogManager(
    private val appDataProvider: AppDataProvider,
    private val rateDetectionConfigurations: RateDetectionConfigurations,
    private val sessionConfigurations: SessionConfigurations,
    private val executor: Executor,
) : RatingDialogRecorder {

    /**
     * Written and cleared only on the executor, but read directly in decorateRatingData, so that
     * read may see a value from before a pending update.
     */
    private var dialogApiInvokedAt: Long? = null

    override fun recordDialogApi(monotonicTimeMicros: Long) {
        executor.execute {
            if (!isEnabled()) return@execute
            if (!appDataProvider.isAvailable()) return@execute
            // Without a current session there is nothing to tie the invocation to, so it is
            // dropped.
            if (SessionManager.currentSession == null) return@execute

            dialogApiInvokedAt = monotonicTimeMicros
            "Custom Ratting Dialog API is invoked at $monotonicTimeMicros".logVerbose()
        }
    }

    /** Returns [originalJson] unchanged when outside a dialog window. */
    override fun decorateRatingData(monotonicTimeMicros: Long, originalJson: String?): String? {
        // Null means the dialog API was never recorded, or was reset, so no rate mode is added.
        if (dialogApiInvokedAt == null) return originalJson
        if (!isEnabled()) return originalJson

        val mode = resolveRateMode(monotonicTimeMicros)

        // If merging fails, the caller still gets the original data.
        return addCustomStoreRateMode(originalJson, mode)
            ?: originalJson
    }

    private fun resolveRateMode(monotonicTimeMicros: Long): Int {
        return if (isPastCooldown(monotonicTimeMicros)) {
            STORE_RATE_MODE_FORCED
        } else {
            STORE_RATE_MODE_REGULAR
        }
    }

    /** True when the elapsed time since the API call exceeds the configured cooldown. */
    private fun isPastCooldown(monotonicTimeMicros: Long): Boolean {
        // Example: invoked at 1_000_000 µs and decorated at 4_500_000 µs gives 3_500_000 µs
        // elapsed, which is forced only when the cooldown is below that.
        val elapsedFromDialogApiInvocation = monotonicTimeMicros - (dialogApiInvokedAt ?: 0)
        return elapsedFromDialogApiInvocation > rateDetectionConfigurations.cooldownMicros()
    }

    private fun isEnabled() = sessionConfigurations.isSessionEnabled &&
        rateDetectionConfigurations.isEnabled &&
        rateDetectionConfigurations.isCustomDialogEnabled

    /** Merges [CUSTOM_STORE_RATE_MODE] into the existing JSON object, or creates one. */
    private fun addCustomStoreRateMode(originalJson: String?, mode: Int): String? {
        return runCatching {
            // Malformed input makes the JSONObject constructor throw. The failure is logged and
            // the original string is returned. Null input yields a fresh object holding only the
            // mode.
            orNewJsonObject(originalJson?.let { JSONObject(it) }).apply {
                put(CUSTOM_STORE_RATE_MODE, mode)
            }.toString()
        }.onFailure {
            InstabugSDKLogger.e(
                "IBG-Core",
                "Something Went Wrong While adding Custom Store Rate Mode in Rating Dialog Data${it.message}",
                it
            )
        }.getOrDefault(originalJson)
    }

    private fun orNewJsonObject(jsonObject: JSONObject?): JSONObject = jsonObject ?: JSONObject()

    override fun reset() {
        executor.execute {
            dialogApiInvokedAt = null
        }
    }

    companion object {
        const val STORE_RATE_MODE_REGULAR = 1
        const val STORE_RATE_MODE_FORCED = 2
        private const val CUSTOM_STORE_RATE_MODE = "csr"
    }
}
