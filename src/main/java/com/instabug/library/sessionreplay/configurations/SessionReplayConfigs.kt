/*
 * Holds the session replay settings, which come in three kinds. Availability values and limits are
 * persisted through core preference delegates and written from remote configuration JSON. Enabled
 * switches live only in memory and start true. SDK-side flags control repro steps and screenshots.
 * updateConfigs parses the log character limits first and then the nested session_replay object,
 * while handle derives the repro values from a modes map. Most is…Enabled methods AND a persisted
 * availability value with its in-memory switch, so both must be true.
 */
package com.instabug.library.sessionreplay.configurations

import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.sessionreplay.SessionReplayPrefKeys
import com.instabug.library.util.InstabugSDKLogger
import org.json.JSONObject

internal class SessionReplayConfigs : SessionReplayConfigProvider {

    /**
     * Each read and write of a delegated property goes through the corePref delegate for its key;
     * a private setter means only the parsing code in this class changes the stored value.
     */
    override var srAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.srAvailable
    )
        private set

    /**
     * These plain fields are not persisted, so every new instance starts with them true regardless
     * of what is stored.
     */
    override var srEnabled: Boolean = true

    override var srSyncInterval: Int by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.srSyncInterval
    )
        private set

    override var networkLogsAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.networkLogsAvailable
    )
        private set

    override var networkLogsEnabled: Boolean = true

    /**
     * The character limit that getLogCharLimit returns for NETWORK_LOG; only parseLogLimits writes
     * it.
     */
    var networkLogLimit: Int by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.networkLogLimit
    )
        private set

    override var ibgLogsAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.ibgLogsAvailable
    )
        private set

    override var ibgLogsEnabled: Boolean = true

    var ibgLogsLimit: Int by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.ibgLogsLimit
    )
        private set

    override var userStepsAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.userStepsAvailable
    )
        private set

    override var userStepsEnabled: Boolean = true

    /**
     * The third condition of isReproScreenshotsEnabled; its setter is public, unlike most stored
     * values here.
     */
    override var isReproScreenshotsAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.reproScreenshotsAvailable
    )

    override var reproScreenshotsEnabled: Boolean = true

    override var screenshotsCompressionQuality: Float by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.screenshotsCompressionQuality
    )
        private set

    override var reproStepsEnabled: Boolean = true

    override var maxSDKSize: Float by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.maxSdkSize
    )
        private set

    override var maxLogs: Int by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.maxLogs
    )
        private set

    override var samplingRate: Int by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.samplingRate
    )
        private set

    override var maxSessionSize: Float by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.maxSessionSize
    )
        private set

    override var maxScreenshotsSizePerSession: Float by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.maxScreenshotsSizePerSession
    )
        private set

    /**
     * updateConfigs never writes this value, so it changes only through callers of the setter.
     */
    override var lastSyncTime: Long by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.lastSyncTime
    )

    override var isMonitoringAvailable: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.monitoringAvailable
    )

    /**
     * These flags live only in memory, start true, and are changed by the setters below or by
     * handle.
     */
    private var reproScreenShotsEnabledSDKFlag = true

    private var reproStepsEnabledSDKFlag = true

    override var dependOnSessionV3: Boolean by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.dependOnSessionV3
    )

    private var internalSessionLinkPrefix: String by CoreServiceLocator.corePref(
        SessionReplayPrefKeys.internalSessionLinkPrefix
    )

    override fun setReproScreenShotsEnabledSDK(isEnabled: Boolean) {
        reproScreenShotsEnabledSDKFlag = isEnabled
    }

    override fun setReproStepsEnabledSDK(isEnabled: Boolean) {
        reproStepsEnabledSDKFlag = isEnabled
    }

    override fun isReproScreenShotsEnabledSDK(): Boolean {
        return reproScreenShotsEnabledSDKFlag
    }

    override fun isReproStepsEnabledSDK(): Boolean {
        return reproStepsEnabledSDKFlag
    }

    /**
     * Screenshots need the SDK flag, session replay both enabled and available, and screenshots
     * available; repro steps need only the first two.
     */
    override fun isReproScreenshotsEnabled(): Boolean {
        return isReproScreenShotsEnabledSDK() && isSrEnabled() && isReproScreenshotsAvailable
    }

    override fun isReproStepsEnabled(): Boolean {
        return isReproStepsEnabledSDK() && isSrEnabled()
    }

    /**
     * Limits are parsed before the session_replay object, so they are applied even when that
     * object is absent. A malformed string throws before anything is written. A failure partway
     * through is logged and swallowed, and the values already stored stay as they are.
     */
    override fun updateConfigs(newConfigs: String) {
        try {
            val newConfigsJSONObject = JSONObject(newConfigs)
            newConfigsJSONObject
                    .parseLogLimits()
                    .parseSessionReplayConfigs()
        } catch (e: Throwable) {
            InstabugSDKLogger.e("IBG-Core", "Something Went Wrong While Handling Session Replay Configurations Change", e)
        }
    }

    /**
     * Reads the network and Instabug log character limits
     * @return the same json object
     * */
    private fun JSONObject.parseLogLimits() : JSONObject {
        // optInt falls back to the default when a key is missing or not convertible, so a payload
        // without these keys resets the limits to 10240 and 500 characters.
        networkLogLimit = optInt(KEY_NETWORK_LOG_LIMIT, MAX_NETWORK_LOG_LIMIT)
        ibgLogsLimit = optInt(KEY_IBG_LOG_LIMIT, MAX_IBG_LOG_LIMIT)

        return this
    }

    /**
     * Any type other than the two known strings gets Int.MAX_VALUE, which in effect means no
     * limit.
     */
    override fun getLogCharLimit(logType: String): Int {
        return when (logType) {
            LOG_TYPE_IBG -> ibgLogsLimit
            LOG_TYPE_NETWORK -> networkLogLimit
            else -> Int.MAX_VALUE
        }
    }

    override fun getReproProxyAuthId(): Int {
        return 3
    }

    override fun isIbgLogsEnabled(): Boolean {
        return ibgLogsAvailable && ibgLogsEnabled
    }

    override fun isSrEnabled(): Boolean {
        return srEnabled && srAvailable
    }

    override fun isUserStepsEnabled(): Boolean {
        return userStepsAvailable && userStepsEnabled
    }

    override fun isNetworkLogsEnabled(): Boolean {
        return networkLogsAvailable && networkLogsEnabled
    }

    /**
     * Returns the session link prefix, or null while it still holds the broken link default
     * */
    override fun getSessionLinkPrefix(): String? {
        // parseSessionReplayConfigs stores broken_link whenever the url key is missing, so a
        // payload without url also makes this return null.
        val prefix = internalSessionLinkPrefix
        return if (prefix != "broken_link") {
            prefix
        } else {
            null
        }
    }

    override fun handle(modesMap: Map<*, *>) {
        // The map is read with the Int key 4, and a missing or null value leaves all four repro
        // values unchanged. Mode 0 or below turns steps and screenshots off, mode 1 turns steps on
        // and screenshots off, and mode 2 or higher turns both on.
        val reproMode = modesMap[KEY_REPRO_MODE] as Int?
        reproMode?.let {
            reproStepsEnabled = reproMode > REPRO_MODE_DISABLE
            setReproStepsEnabledSDK(reproMode > REPRO_MODE_DISABLE)
            reproScreenshotsEnabled = reproMode > REPRO_MODE_ENABLE_BUG_REPORTS
            setReproScreenShotsEnabledSDK(reproMode > REPRO_MODE_ENABLE_BUG_REPORTS)
        }
    }

    /**
     * Extracts session replay configs from the json object if available
     * @return the session replay json object or null
     * */
    private fun JSONObject.parseSessionReplayConfigs(): JSONObject? {
        // Nothing is written when session_replay is missing or not an object. Otherwise every key
        // absent from it resets its value to the default: enabled falls back to false, while
        // network, user steps, screenshots, logs, depend_sync_v3 and the monitoring flag fall back
        // to true.
        return this.optJSONObject(KEY_SESSION_REPLAY)?.also { configs ->
            srAvailable = configs.optBoolean(KEY_IS_ENABLED, false)
            srSyncInterval = configs.optInt(KEY_SYNC_INTERVAL, MAX_SYNC_INTERVAL)
            networkLogsAvailable = configs.optBoolean(KEY_NETWORK_LOGS, true)
            userStepsAvailable = configs.optBoolean(KEY_USER_STEPS, true)
            isReproScreenshotsAvailable = configs.optBoolean(KEY_SCREENSHOTS, true)
            // The value is read as a double, with a default of 0.25, and then narrowed to Float
            // for storage.
            screenshotsCompressionQuality =
                    configs.optDouble(
                            KEY_SR_SCREENSHOT_COMPRESSSION_QUALITY,
                            MAX_IMAGE_QUALITY_2.toDouble()
                    ).toFloat()
            ibgLogsAvailable = configs.optBoolean(KEY_INSTABUG_LOGS, true)
            maxSDKSize = configs.optDouble(KEY_SR_MAX_SDK_SIZE, MAX_SDK_SIZE.toDouble()).toFloat()
            maxLogs = configs.optInt(KEY_MAX_LOGS, MAX_LOGS)
            samplingRate = configs.optInt(KEY_SAMPLING_RATE, MAX_SAMPLING_RATE)
            maxSessionSize = configs.optDouble(KEY_SR_MAX_SESSION_SIZE, MAX_SESSION_SIZE.toDouble()).toFloat()
            maxScreenshotsSizePerSession = configs.optDouble(KEY_SR_MAX_SCREENSHOTS_SIZE_PER_SESSION, MAX_SCREENSHOTS_SIZE_PER_SESSION.toDouble()).toFloat()
            dependOnSessionV3 = configs.optBoolean(KEY_DEPEND_SYNC_V3, true)
            isMonitoringAvailable = configs.optBoolean(KEY_APP_VERSION, true)
            val sessionLowPrefix = configs.optString(KEY_SR_SESSION_LINK_PREFIX, "broken_link")
            internalSessionLinkPrefix = sessionLowPrefix
        }
    }

    /**
     * KEY_REPRO_MODE is an Int used as a map key in handle, not a JSON key like the strings below.
     */
    companion object {

        private const val KEY_MAX_LOGS = "max_logs"
        private const val MAX_LOGS = 500

        // Key names
        private const val KEY_NETWORK_LOG_LIMIT = "network_log_char_limit"
        private const val KEY_IBG_LOG_LIMIT = "instabug_log_char_limit"
        private const val KEY_SESSION_REPLAY = "session_replay"
        private const val KEY_IS_ENABLED = "enabled"
        private const val KEY_SYNC_INTERVAL = "sync_interval_min"
        private const val KEY_NETWORK_LOGS = "network"
        private const val KEY_USER_STEPS = "user_steps"
        private const val KEY_SCREENSHOTS = "screenshots"
        private const val KEY_SR_SCREENSHOT_COMPRESSSION_QUALITY = "screenshots_compression"
        private const val KEY_INSTABUG_LOGS = "instabug_log"
        private const val KEY_SR_MAX_SDK_SIZE = "max_sdk_mb"
        private const val KEY_SAMPLING_RATE = "sampling_rate"
        private const val KEY_SR_MAX_SESSION_SIZE = "max_session_mb"
        private const val KEY_SR_MAX_SCREENSHOTS_SIZE_PER_SESSION = "max_session_screenshots_mb"
        private const val KEY_DEPEND_SYNC_V3 = "depend_sync_v3"
        private const val KEY_APP_VERSION = "monitoring_metadata_enabled"
        private const val KEY_SR_SESSION_LINK_PREFIX = "url"
        private const val KEY_REPRO_MODE = 4

        // Default values
        const val MAX_NETWORK_LOG_LIMIT = 10 * 1024
        const val MAX_IBG_LOG_LIMIT = 500 // in characters
        private const val MAX_SYNC_INTERVAL = 360 // interval of 6 hours 360 = 6 * 60
        private const val MAX_SDK_SIZE = 50f //MB
        private const val MAX_SAMPLING_RATE = 30
        private const val MAX_SESSION_SIZE = 15f //MB
        private const val MAX_IMAGE_QUALITY_2 = .25f
        private const val MAX_SCREENSHOTS_SIZE_PER_SESSION = 2f //MB

        // Repro Mode Values
        private const val REPRO_MODE_DISABLE = 0
        /**
         * handle compares the mode against these values with a strict greater-than, so steps need
         * a mode above 0 and screenshots a mode above 1.
         */
        private const val REPRO_MODE_ENABLE_BUG_REPORTS = 1

        // Log Types
        private const val LOG_TYPE_IBG = "IBG_LOG"
        /**
         * getLogCharLimit matches these strings exactly, including case.
         */
        private const val LOG_TYPE_NETWORK = "NETWORK_LOG"
    }
}
