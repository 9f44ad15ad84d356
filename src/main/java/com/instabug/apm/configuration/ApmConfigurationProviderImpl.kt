/*
 * Answers each switch by reading preferences on every call, so a value written to the store takes
 * effect at the next check without rebuilding this object. The switches form a chain: APM enabled
 * gates auto UI traces, which in turn gate UI hangs and screen loading. The W3C switch separately
 * gates both trace-id attach modes. Several methods are aliases that return another method's
 * answer.
 */
package com.instabug.apm.configuration

import android.content.SharedPreferences

/**
 * [ApmConfigurationProvider] over the APM preferences. Each switch is on unless its key is stored false; the
 * UI hang thresholds are in microseconds (a 60 Hz frame, and a hang of 700 ms).
 */
internal class ApmConfigurationProviderImpl(private val preferences: SharedPreferences) : ApmConfigurationProvider {
    /**
     * A missing key reads as true, so every switch is on until a stored false turns it off.
     */
    private fun flag(key: String) = preferences.getBoolean(key, true)

    override fun isApmEnabled() = flag(KEY_APM_ENABLED)
    override fun isMasterEnabled() = flag(KEY_MASTER_ENABLED)
    override fun isApmFeatureAvailable() = flag(KEY_APM_AVAILABLE)
    override fun isFeatureEnabledForCompany() = isApmFeatureAvailable()
    override fun N() = isApmEnabled()
    /**
     * For example, with APM enabled and UI traces available but auto_ui_trace_enabled stored
     * false, this gives false, and so do UI hangs and screen loading.
     */
    override fun isAutoUiTraceEnabled() = isApmEnabled() && flag(KEY_UI_TRACE_AVAILABLE) && flag(KEY_UI_TRACE_ENABLED)
    override fun isUiTracing() = isAutoUiTraceEnabled()
    override fun isUiHangsEnabled() = isAutoUiTraceEnabled() && flag(KEY_UI_HANGS_ENABLED)
    override fun getRefreshThreshold() = preferences.getFloat(KEY_HANG_THRESHOLD, 700_000f)
    override fun getFrameDurationThreshold() = preferences.getFloat(KEY_FRAME_DURATION, 16_666.666f)
    override fun isScreenLoadingFeatureAvailable() = flag(KEY_SCREEN_LOADING_AVAILABLE)
    override fun isScreenLoadingAvailable() = isScreenLoadingFeatureAvailable()
    /**
     * This needs three things: auto UI traces on, screen loading available, and its own switch.
     * isCpScreenLoadingEnabled gives the same answer.
     */
    override fun isScreenLoadingEnabled() =
        isAutoUiTraceEnabled() && isScreenLoadingFeatureAvailable() && flag(KEY_SCREEN_LOADING_ENABLED)
    override fun isCpScreenLoadingEnabled() = isScreenLoadingEnabled()
    override fun isNetworkLogListenerEnabled() = isApmEnabled() && flag(KEY_NETWORK_LISTENER_ENABLED)
    override fun isW3CNetworkExternalTraceIdEnabled() = flag(KEY_W3C_ENABLED)
    /**
     * With the W3C switch stored false, both attach modes read false whatever their own keys hold.
     */
    override fun isAttachingGeneratedW3CExternalTraceIdEnabled() = isW3CNetworkExternalTraceIdEnabled() && flag(KEY_W3C_GENERATED)
    override fun isAttachingCapturedW3CExternalTraceIdEnabled() = isW3CNetworkExternalTraceIdEnabled() && flag(KEY_W3C_CAPTURED)

    companion object {
        const val PREFERENCES_NAME = "instabug_apm"
        const val KEY_APM_ENABLED = "apm_enabled"
        const val KEY_MASTER_ENABLED = "apm_master_enabled"
        const val KEY_APM_AVAILABLE = "apm_feature_available"
        const val KEY_UI_TRACE_AVAILABLE = "auto_ui_trace_available"
        const val KEY_UI_TRACE_ENABLED = "auto_ui_trace_enabled"
        const val KEY_UI_HANGS_ENABLED = "ui_hangs_enabled"
        const val KEY_HANG_THRESHOLD = "ui_hang_threshold_mu"
        const val KEY_FRAME_DURATION = "frame_duration_threshold_mu"
        const val KEY_SCREEN_LOADING_AVAILABLE = "screen_loading_available"
        const val KEY_SCREEN_LOADING_ENABLED = "screen_loading_enabled"
        const val KEY_NETWORK_LISTENER_ENABLED = "network_log_listener_enabled"
        const val KEY_W3C_ENABLED = "w3c_external_trace_id_enabled"
        const val KEY_W3C_GENERATED = "w3c_attaching_generated_enabled"
        const val KEY_W3C_CAPTURED = "w3c_attaching_captured_enabled"
    }
}
