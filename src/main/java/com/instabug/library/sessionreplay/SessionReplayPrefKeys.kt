/*
 * Gives each session replay preference one key and a default, so readers and writers share the
 * same names and fallbacks.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.servicelocator.PrefKey

/** The session replay settings kept in the core's preferences, each with its default. */
object SessionReplayPrefKeys {
    /**
     * False by default, so session replay counts as unavailable until a value is stored.
     */
    val srAvailable = PrefKey("ibg_sr_available", false)
    val srSyncInterval = PrefKey("ibg_sr_sync_interval", 360)
    val networkLogsAvailable = PrefKey("ibg_sr_network_logs_available", true)
    /**
     * Default 10 * 1024 = 10240; an Int, like the other limits except the Float sizes.
     */
    val networkLogLimit = PrefKey("ibg_sr_network_log_limit", 10 * 1024)
    val ibgLogsAvailable = PrefKey("ibg_sr_ibg_logs_available", true)
    val ibgLogsLimit = PrefKey("ibg_sr_ibg_logs_limit", 500)
    val userStepsAvailable = PrefKey("ibg_sr_user_steps_available", true)
    val reproScreenshotsAvailable = PrefKey("ibg_sr_repro_screenshots_available", true)
    /**
     * A Float of 0.25, inside the 0..1 quality range that ScreenshotConfigurations describes.
     */
    val screenshotsCompressionQuality = PrefKey("ibg_sr_screenshots_compression_quality", .25f)
    val maxSdkSize = PrefKey("ibg_sr_max_sdk_size", 50f)
    val maxLogs = PrefKey("ibg_sr_max_logs", 500)
    val samplingRate = PrefKey("ibg_sr_sampling_rate", 30)
    val maxSessionSize = PrefKey("ibg_sr_max_session_size", 15f)
    val maxScreenshotsSizePerSession = PrefKey("ibg_sr_max_screenshots_size_per_session", 2f)
    /**
     * A Long, unlike the Int settings; 0 stays until a sync time is stored.
     */
    val lastSyncTime = PrefKey("ibg_sr_last_sync_time", 0L)
    val monitoringAvailable = PrefKey("ibg_sr_monitoring_available", true)
    val dependOnSessionV3 = PrefKey("ibg_sr_depend_on_session_v3", true)
    val internalSessionLinkPrefix = PrefKey("ibg_sr_session_link_prefix", "broken_link")
}
