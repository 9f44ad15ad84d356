/*
 * Keeps the app flow settings in six preference-backed properties, each created with its own key
 * and default, and serves them through the AppFlowConfiguration getters and setters. Setters store
 * what they are given. On read, the request and store limits pass through limitApplier, while the
 * other values are returned as stored. Whether the feature counts as enabled also depends on
 * apmConfigurationProvider. reset clears all six properties at once.
 */
package com.instabug.apm.appflow.configuration

import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.library.util.LimitConstraintApplier

internal class PreferencesAppFlowStore(
    private val apmConfigurationProvider: ApmConfigurationProvider,
    private val limitApplier: LimitConstraintApplier,
    preferencePropertyFactory: PreferencePropertyFactory
) : AppFlowConfiguration {

    companion object {
        private const val DEFAULT_STORE_LIMIT = 1000
        private const val DEFAULT_REQUEST_LIMIT = 200
        private const val DEFAULT_FEATURE_ENABLED = false
        private const val DEFAULT_ATTRIBUTES_ENABLED = true
        private const val DEFAULT_ATTRIBUTES_LIMIT = 5
        private const val DEFAULT_IDLING_TIME_THRESHOLD = 1000 * 60
        private const val APP_FLOW_FEATURE_ENABLED_KEY = "key_app_flows_feature_enabled"
        private const val APP_FLOW_ATTRIBUTES_ENABLED_KEY = "key_app_flow_attributes_enabled"
        private const val APP_FLOW_REQUESTS_LIMIT_KEY = "key_app_flows_request_limit"
        private const val APP_FLOW_STORE_LIMIT_KEY = "key_app_flows_store_limit"
        private const val APP_FLOW_ATTRIBUTES_STORE_LIMIT_KEY =
            "key_app_flow_attributes_store_limit"
        private const val APP_FLOW_IDLING_TIME_THRESHOLD_KEY =
            "key_app_flows_idling_time_threshold_ms"
    }

    private val featureEnabledProperty = preferencePropertyFactory.create(
        key = APP_FLOW_FEATURE_ENABLED_KEY,
        defaultValue = DEFAULT_FEATURE_ENABLED,
    )

    private val attributesEnabledProperty = preferencePropertyFactory.create(
        key = APP_FLOW_ATTRIBUTES_ENABLED_KEY,
        defaultValue = DEFAULT_ATTRIBUTES_ENABLED,
    )

    private val requestLimitProperty = preferencePropertyFactory.create(
        key = APP_FLOW_REQUESTS_LIMIT_KEY,
        defaultValue = DEFAULT_REQUEST_LIMIT,
    )

    private val storeLimitProperty = preferencePropertyFactory.create(
        key = APP_FLOW_STORE_LIMIT_KEY,
        defaultValue = DEFAULT_STORE_LIMIT,
    )

    private val attributesStoreLimitProperty = preferencePropertyFactory.create(
        key = APP_FLOW_ATTRIBUTES_STORE_LIMIT_KEY,
        defaultValue = DEFAULT_ATTRIBUTES_LIMIT,
    )

    private val idlingTimeThresholdMsProperty = preferencePropertyFactory.create(
        key = APP_FLOW_IDLING_TIME_THRESHOLD_KEY,
        defaultValue = DEFAULT_IDLING_TIME_THRESHOLD,
    )

    /**
     * These fields delegate to the properties above, so each read or assignment goes through the
     * matching preference property rather than a plain backing field.
     */
    private var _requestLimit: Int by requestLimitProperty
    private var _storeLimit: Int by storeLimitProperty
    private var _featureEnabled: Boolean by featureEnabledProperty
    private var _attributesEnabled: Boolean by attributesEnabledProperty
    private var _attributesStoreLimit: Int by attributesStoreLimitProperty
    private var _idlingTimeThresholdMs: Int by idlingTimeThresholdMsProperty

    /**
     * The stored value, 200 unless set, is returned only after limitApplier.applyConstraints has
     * processed it, while setRequestLimit stores its argument unchanged.
     */
    override fun getRequestLimit(): Int {
        return limitApplier.applyConstraints(_requestLimit)
    }

    override fun setRequestLimit(limit: Int) {
        _requestLimit = limit
    }

    /**
     * This limit follows the same pattern as the request limit: it is stored as given and
     * constrained only when read, starting from a default of 1000.
     */
    override fun getStoreLimit(): Int {
        return limitApplier.applyConstraints(_storeLimit)
    }

    override fun setStoreLimit(limit: Int) {
        _storeLimit = limit
    }

    /**
     * Unlike the two limits above, this value, 5 unless set, is returned with no constraint
     * applied.
     */
    override fun getAttributesStoreLimit() = _attributesStoreLimit

    override fun setAttributesStoreLimit(limit: Int) {
        _attributesStoreLimit = limit
    }

    /**
     * The threshold is returned as stored, in milliseconds, and defaults to 60,000.
     */
    override fun getIdlingTimeThresholdMs() = _idlingTimeThresholdMs

    override fun setIdlingTimeThresholdMs(limit: Int) {
        _idlingTimeThresholdMs = limit
    }

    /**
     * This returns true only when apmConfigurationProvider.N() is true and the stored feature flag
     * is true. isFeatureEnabled, by contrast, reads the flag alone.
     */
    override fun getEnabled() = apmConfigurationProvider.N() && isFeatureEnabled()

    override fun isAttributesEnabled() = _attributesEnabled

    override fun setAttributesEnabled(enabled: Boolean) {
        _attributesEnabled = enabled
    }

    override fun isFeatureEnabled() = _featureEnabled

    override fun setFeatureEnabled(enabled: Boolean) {
        _featureEnabled = enabled
    }

    /**
     * The parser calls this both when traces are missing and when they are disabled, and it clears
     * every one of the six properties.
     */
    override fun reset() {
        featureEnabledProperty.clear()
        attributesEnabledProperty.clear()
        requestLimitProperty.clear()
        storeLimitProperty.clear()
        attributesStoreLimitProperty.clear()
        idlingTimeThresholdMsProperty.clear()
    }
}
