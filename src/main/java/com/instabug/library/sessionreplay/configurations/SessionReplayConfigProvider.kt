/*
 * Groups session replay's flags, limits and sync state in one interface. Most features come as a
 * read-only ...Available value next to a writable ...Enabled one, each with a matching
 * is...Enabled() query. Repro steps and screenshots also have separate SDK-level setters and
 * getters. New settings arrive as a string through updateConfigs and as a map through handle.
 */
package com.instabug.library.sessionreplay.configurations

/** The session replay settings: the backend's (available), the app's (enabled) and the limits. */
interface SessionReplayConfigProvider : ScreenshotConfigurations {
    val srAvailable: Boolean
    var srEnabled: Boolean
    val srSyncInterval: Int
    val networkLogsAvailable: Boolean
    var networkLogsEnabled: Boolean
    val ibgLogsAvailable: Boolean
    var ibgLogsEnabled: Boolean
    val userStepsAvailable: Boolean
    var userStepsEnabled: Boolean
    /**
     * Unlike the other availability values, this one is writable.
     */
    var isReproScreenshotsAvailable: Boolean
    var reproScreenshotsEnabled: Boolean
    override val screenshotsCompressionQuality: Float
    var reproStepsEnabled: Boolean
    val maxSDKSize: Float
    val maxLogs: Int
    val samplingRate: Int
    val maxSessionSize: Float
    val maxScreenshotsSizePerSession: Float
    var lastSyncTime: Long
    var isMonitoringAvailable: Boolean
    var dependOnSessionV3: Boolean
    fun setReproScreenShotsEnabledSDK(isEnabled: Boolean)
    fun setReproStepsEnabledSDK(isEnabled: Boolean)
    fun isReproScreenShotsEnabledSDK(): Boolean
    fun isReproStepsEnabledSDK(): Boolean
    fun isReproScreenshotsEnabled(): Boolean
    fun isReproStepsEnabled(): Boolean
    fun updateConfigs(newConfigs: String)
    fun getLogCharLimit(logType: String): Int
    fun getReproProxyAuthId(): Int
    fun isIbgLogsEnabled(): Boolean
    fun isSrEnabled(): Boolean
    fun isUserStepsEnabled(): Boolean
    fun isNetworkLogsEnabled(): Boolean
    fun getSessionLinkPrefix(): String?
    fun handle(modesMap: Map<*, *>)
}
