/*
 * Tracks for each feature whether it wants repro steps; capturing stays on while any stored answer
 * is true.
 */
package com.instabug.library.visualusersteps

import java.util.concurrent.ConcurrentHashMap

/** A feature's repro-steps configuration: whether it wants the user's steps captured. */
interface ReproConfigurationsProvider {
    val isReproStepsEnabled: Boolean

    /** Whether screenshots of the repro steps may be taken; a feature that takes none answers false. */
    fun isReproScreenshotsAvailable(): Boolean = false
}

/** Captures the user's repro steps while at least one evaluated feature wants them. */
class ReproCapturingProxy {
    /**
     * A concurrent map, so evaluate and isCapturing may run on different threads.
     */
    private val wanted = ConcurrentHashMap<ReproConfigurationsProvider, Boolean>()

    fun evaluate(configuration: ReproConfigurationsProvider) {
        // Evaluating a feature again replaces its earlier answer rather than adding a new one.
        wanted[configuration] = configuration.isReproStepsEnabled
    }

    val isCapturing: Boolean
        get() = wanted.values.any { it }
}
