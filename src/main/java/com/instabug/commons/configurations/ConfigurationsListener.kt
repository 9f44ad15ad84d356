/*
 * Groups a feature's configuration steps under entry points whose hooks default to nothing: start
 * runs reset, handleLocalChange and refreshConfigurations in that order, and onFeaturesFetched
 * passes the same response to parseConfig, handleConfiguration and handleFeatures in turn.
 */
package com.instabug.commons.configurations

/**
 * A feature's handler of its configurations. The core calls [start] when the SDK starts (stored
 * settings are re-read), [onFeaturesFetched] with each features response, and [handle] with the
 * repro modes. Each handler overrides the steps it has, under its own names.
 */
interface ConfigurationsListener {
    fun start() {
        reset()
        handleLocalChange()
        refreshConfigurations()
    }

    /**
     * A null response reaches all three hooks as null.
     */
    fun onFeaturesFetched(featuresResponse: String?) {
        parseConfig(featuresResponse)
        handleConfiguration(featuresResponse)
        handleFeatures(featuresResponse)
    }

    fun handle(modes: Map<*, *>) = Unit

    fun reset() = Unit
    fun handleLocalChange() = Unit
    fun refreshConfigurations() = Unit
    fun parseConfig(config: String?) = Unit
    fun handleConfiguration(response: String?) = Unit
    fun handleFeatures(featuresResponse: String?) = Unit
}
