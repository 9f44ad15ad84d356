/*
 * Gettable and settable app flow limits and switches, with reset. getMaxCrossedOps is answered by
 * the request limit, so provider readers see the same number.
 */
package com.instabug.apm.appflow.configuration;

/** App flows' settings from the features response, and whether the feature is on. */
public interface AppFlowConfiguration extends AppFlowConfigurationProvider {
    int getRequestLimit();

    void setRequestLimit(int limit);

    int getStoreLimit();

    void setStoreLimit(int limit);

    int getAttributesStoreLimit();

    void setAttributesStoreLimit(int limit);

    int getIdlingTimeThresholdMs();

    void setIdlingTimeThresholdMs(int limit);

    boolean getEnabled();

    boolean isAttributesEnabled();

    void setAttributesEnabled(boolean enabled);

    boolean isFeatureEnabled();

    void setFeatureEnabled(boolean enabled);

    void reset();

    /**
     * E.g. a request limit of 200 makes getMaxCrossedOps return 200 too.
     */
    @Override
    default int getMaxCrossedOps() {
        return getRequestLimit();
    }
}
