/*
 * A read-only view: every member is a getter with no arguments, so nothing here changes a switch.
 * The two float getters return the refresh and frame-duration thresholds, and the rest return
 * booleans. How dependent switches combine is left to each implementation.
 */
package com.instabug.apm.configuration;

/**
 * APM's feature switches: availability for the company (from the features response) and the app's own toggles.
 */
public interface ApmConfigurationProvider {
    boolean isApmEnabled();

    boolean isMasterEnabled();

    boolean isApmFeatureAvailable();

    boolean isFeatureEnabledForCompany();

    boolean isAutoUiTraceEnabled();

    boolean isUiTracing();

    boolean isUiHangsEnabled();

    float getRefreshThreshold();

    float getFrameDurationThreshold();

    boolean isScreenLoadingFeatureAvailable();

    boolean isScreenLoadingAvailable();

    boolean isScreenLoadingEnabled();

    boolean isCpScreenLoadingEnabled();

    boolean isNetworkLogListenerEnabled();

    boolean isW3CNetworkExternalTraceIdEnabled();

    boolean isAttachingGeneratedW3CExternalTraceIdEnabled();

    boolean isAttachingCapturedW3CExternalTraceIdEnabled();

    boolean N();
}
