/*
 * Keeps the W3C external trace ID settings in shared preferences: a percentage-based feature plus
 * two booleans for attaching generated and captured trace IDs. Each attaching check combines its
 * boolean with the percentage feature, so neither is enabled while the percentage feature is off.
 * The values are written through the setters, for example by a configuration handler, and reset
 * clears all three together.
 */
package com.instabug.library.networkinterception.config

import com.instabug.library.internal.sharedpreferences.PreferencesPropertyFactory
import com.instabug.library.percentagefeatures.PercentageFeature
import com.instabug.library.percentagefeatures.setPercentage

internal class DefaultNetworkInterceptionConfigurationProvider(
    preferencesPropertyFactory: PreferencesPropertyFactory,
) : IBGNetworkInterceptionConfigurationProvider {
    /**
     * The property object is kept as a field, not only delegated to, so reset can clear it
     * alongside the other two.
     */
    private val percentageFeatureProperty =
        preferencesPropertyFactory.create(
            "W3C_EXTERNAL_TRACE_ID_AVAILABLE",
            PercentageFeature(),
        )
    private var w3CNetworkExternalTraceIdPercentageFeature by percentageFeatureProperty

    private val generatedW3CAttachingProperty =
        preferencesPropertyFactory.create(
            key = "GENERATED_W3C_ATTACHING_AVAILABLE",
            defaultValue = false
        )
    override var isAttachingGeneratedW3CExternalTraceIdFeatureAvailable: Boolean by generatedW3CAttachingProperty

    private val capturedW3CAttachingProperty =
        preferencesPropertyFactory.create(
            key = "CAPTURED_W3C_ATTACHING_AVAILABLE",
            defaultValue = false
        )
    override var isAttachingCapturedW3CExternalTraceIdFeatureAvailable: Boolean by capturedW3CAttachingProperty

    override fun reset() {
        percentageFeatureProperty.clear()
        generatedW3CAttachingProperty.clear()
        capturedW3CAttachingProperty.clear()
    }

    /**
     * Both conditions must hold: a true flag with a disabled percentage feature still returns
     * false.
     */
    override fun isAttachingGeneratedW3CExternalTraceIdEnabled(): Boolean =
        isAttachingGeneratedW3CExternalTraceIdFeatureAvailable && isW3CNetworkExternalTraceIdEnabled()

    override fun isAttachingCapturedW3CExternalTraceIdEnabled(): Boolean =
        isAttachingCapturedW3CExternalTraceIdFeatureAvailable && isW3CNetworkExternalTraceIdEnabled()

    /**
     * A null stored feature counts as disabled.
     */
    override fun isW3CNetworkExternalTraceIdEnabled(): Boolean =
        w3CNetworkExternalTraceIdPercentageFeature?.isEnabled() ?: false

    override fun setW3CNetworkExternalTraceIdFeatureAvailabilityPercentage(percentage: Double) {
        // Read once, update, then write the same instance back so the change is persisted
        w3CNetworkExternalTraceIdPercentageFeature =
            w3CNetworkExternalTraceIdPercentageFeature?.apply {
                // If the read returns null, apply is skipped and null is assigned back, so no
                // percentage is stored.
                setPercentage(percentage)
            }
    }
}
