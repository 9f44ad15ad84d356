/*
 * Keeps the Compose spans settings: a feature flag, a custom-layout flag and request and store
 * limits, each backed by a preference property, plus one layout flag held only in memory. Setters
 * write through the delegated properties, and getters read them back, passing the two limits
 * through limitApplier first. getEnabled combines APM's global switch with all three flags. reset
 * clears the four persisted properties and leaves the in-memory layout flag as it is.
 */
package com.instabug.apm.compose.compose_spans.configuration

import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.library.util.LimitConstraintApplier

/**
 * Manages and stores properties related to Compose Spans configurations.
 */
internal class ComposeSpansConfiguration(
    private val apmConfig: ApmConfigurationProvider,
    private val limitApplier: LimitConstraintApplier,
    preferencePropertyFactory: PreferencePropertyFactory,
    readOncePreferencePropertyFactory: PreferencePropertyFactory,
) : ComposeSpansConfigurationProvider {

    private val featureEnabledProperty = preferencePropertyFactory.create(
        key = "key_compose_trace_feature_enabled",
        defaultValue = false
    )

    /**
     * Built by the second factory, unlike the other three properties; its default of true matches
     * the parser's fallback for the same setting.
     */
    private val composeCustomLayoutBEEnabledProperty = readOncePreferencePropertyFactory.create(
        key = "key_compose_layout_be_enabled",
        defaultValue = true
    )

    private val requestLimitProperty = preferencePropertyFactory.create(
        key = "key_compose_trace_request_limit",
        defaultValue = 200
    )

    private val storeLimitProperty = preferencePropertyFactory.create(
        key = "key_compose_trace_store_limit",
        defaultValue = 1000
    )

    private var _requestLimit: Int by requestLimitProperty
    private var _storeLimit: Int by storeLimitProperty
    private var _isFeatureEnabled: Boolean by featureEnabledProperty
    private var _isComposeLayoutEnabled: Boolean by composeCustomLayoutBEEnabledProperty
    /**
     * Not persisted, so reset() never touches it and each new instance starts with true.
     */
    private var isLayoutEnabled = true

    override fun getFeatureEnabled() = _isFeatureEnabled
    override fun getComposeCustomLayoutBEEnabled() = _isComposeLayoutEnabled
    /**
     * The stored value goes through limitApplier on every read, so the result can differ from what
     * setRequestLimit stored.
     */
    override fun getRequestLimit() = limitApplier.applyConstraints(_requestLimit)
    override fun getStoreLimit() = limitApplier.applyConstraints(_storeLimit)
    fun getLayoutEnabled(): Boolean = isLayoutEnabled

    /**
     * Evaluated left to right and stops at the first false value. For example, APM on and the
     * feature on but the backend layout flag off gives false.
     */
    override fun getEnabled(): Boolean {
        return apmConfig.isApmEnabled()
                && getFeatureEnabled()
                && getLayoutEnabled()
                && getComposeCustomLayoutBEEnabled()
    }

    override fun setFeatureEnabled(isEnabled: Boolean) {
        _isFeatureEnabled = isEnabled
    }

    override fun setComposeCustomLayoutBEEnabled(isEnabled: Boolean) {
        _isComposeLayoutEnabled = isEnabled
    }

    override fun setLayoutEnabled(isEnabled: Boolean) {
        isLayoutEnabled = isEnabled
    }

    override fun setRequestLimit(limit: Int) {
        _requestLimit = limit
    }

    override fun setStoreLimit(limit: Int) {
        _storeLimit = limit
    }

    /**
     * Only the persisted properties are cleared; isLayoutEnabled keeps whatever setLayoutEnabled
     * last set.
     */
    override fun reset() {
        featureEnabledProperty.clear()
        composeCustomLayoutBEEnabledProperty.clear()
        requestLimitProperty.clear()
        storeLimitProperty.clear()
    }

}
