/*
 * The singleton forwards onFeaturesFetched to whichever listener is set, and does nothing when
 * none is. The field is volatile, so a listener set on one thread is seen by the calling thread.
 */
package com.instabug.library.internal.crossplatform

/** Tells the cross-platform layer (the Flutter plugin) that the features arrived. */
interface CPConfigurationsProvider {
    fun onFeaturesFetched()
}

object CrossPlatformConfigProvider : CPConfigurationsProvider {
    /** Set by the cross-platform layer that wants to re-read its configurations. */
    @Volatile
    @JvmStatic
    var onFeaturesFetchedListener: Runnable? = null

    override fun onFeaturesFetched() {
        onFeaturesFetchedListener?.run()
    }
}
