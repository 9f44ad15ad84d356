/*
 * Each event carries a type string, and Features and FeaturesFetched both use "features", so
 * subscribers must tell them apart by class.
 */
package com.instabug.library.core.eventbus.coreeventbus

/** The events that the SDK core hands to its features and plugins. */
sealed class IBGSdkCoreEvent(val type: String) {
    /**
     * Object events are singletons; FeaturesFetched and ReproState are new instances on every
     * post.
     */
    object NetworkActivated : IBGSdkCoreEvent("network")
    object Features : IBGSdkCoreEvent("features")
    /** The features response fetched from the backend, as JSON text. */
    class FeaturesFetched(val response: String) : IBGSdkCoreEvent("features")
    /** The repro-steps modes per feature. */
    class ReproState(val modesMap: Map<Int, Int>) : IBGSdkCoreEvent("repro")
    object ForegroundAvailable : IBGSdkCoreEvent("foreground")
    /**
     * Both session events share the type "session" and are told apart by identity.
     */
    sealed class Session : IBGSdkCoreEvent("session") {
        object SessionStarted : Session()
        object SessionFinished : Session()
    }
    sealed class V3Session : IBGSdkCoreEvent("v3_session") {
        object V3SessionFinished : V3Session()
    }
}
