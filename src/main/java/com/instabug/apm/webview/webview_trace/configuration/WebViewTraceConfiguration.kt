/*
 * Holds WebView trace settings in preference-backed properties, each created from a key and a
 * default value. The delegated vars read and write through those properties. requestLimit and
 * storeLimit pass their stored raw value through LimitConstraintApplier on every read, while their
 * setters store the value unchanged. isReady lives only in memory, starts true, and reset() leaves
 * it alone while clearing all six preferences.
 */
package com.instabug.apm.webview.webview_trace.configuration

import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.library.internal.sharedpreferences.PreferencesProperty
import com.instabug.library.util.LimitConstraintApplier

// Runtime configurations coming from API
class WebViewTraceConfiguration(
    private val apmConfig: ApmConfigurationProvider,
    private val limitApplier: LimitConstraintApplier,
    preferencePropertyFactory: PreferencePropertyFactory
) : WebViewConfigurations {

    /**
     * The defaults match the fallbacks in WebViewTraceConfigParser: disabled, 200, 1000, 2000 ms,
     * partial view off and 0.75.
     */
    private val featureEnabledPref: PreferencesProperty = preferencePropertyFactory.create("key_web_view_trace_feature_enabled", false)
    private val requestLimitPref: PreferencesProperty = preferencePropertyFactory.create("key_web_view_trace_request_limit", 200)
    private val storeLimitPref: PreferencesProperty = preferencePropertyFactory.create("key_web_view_trace_store_limit", 1000)
    private val maxCallbackThresholdPref: PreferencesProperty = preferencePropertyFactory.create("key_web_view_trace_max_callback_threshold", 2000)
    private val partialViewEnabledPref: PreferencesProperty = preferencePropertyFactory.create("key_web_view_trace_partial_feature_enabled", false)
    private val partialViewPercentagePref: PreferencesProperty = preferencePropertyFactory.create("key_web_view_trace_partial_view_percentage", 0.75f)

    /**
     * These hold the raw stored limits and are read only through requestLimit and storeLimit,
     * which apply the constraints.
     */
    private var _requestLimit: Int by requestLimitPref
    private var _storeLimit: Int by storeLimitPref
    override var featureEnabled: Boolean by featureEnabledPref
    override var maxCallbackThresholdMs: Int by maxCallbackThresholdPref
    override var partialViewEnabled: Boolean by partialViewEnabledPref
    override var partialViewPercentage: Float by partialViewPercentagePref

    /**
     * This flag is not persisted, so each new instance starts as ready.
     */
    private var readyProperty: Boolean = true

    /**
     * The WebView Trace is only enabled if all the following are true
     * - the apm config is enabled
     *
     * - the master config is enabled
     *
     * - the sdk is ready
     *
     * - the webview trace feature is enabled
     */
    override val enabled: Boolean
        get() = apmConfig.isApmEnabled() && apmConfig.isMasterEnabled() && featureEnabled && isReady

    /**
     * Constraints apply at read time, so what callers get depends on the applier, while the stored
     * raw value stays as it was set.
     */
    override var requestLimit: Int
        get() = limitApplier.applyConstraints(_requestLimit)
        set(value) {
            _requestLimit = value
        }

    override var storeLimit: Int
        get() = limitApplier.applyConstraints(_storeLimit)
        set(value) {
            _storeLimit = value
        }

    override var isReady: Boolean
        get() = readyProperty
        set(value) {
            readyProperty = value
        }

    /**
     * This clears all six stored preferences; readyProperty keeps its current value.
     */
    override fun reset() {
        featureEnabledPref.clear()
        requestLimitPref.clear()
        storeLimitPref.clear()
        maxCallbackThresholdPref.clear()
        partialViewEnabledPref.clear()
        partialViewPercentagePref.clear()
    }
}
