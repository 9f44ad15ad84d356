/*
 * Reads the session replay configuration switches and the repro switch once, when the object is
 * built, and turns each one that is off into a fixed string code.
 * MonitoringLogController.onConfigurationsChanged adds these codes to the session's error list.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.sessionreplay.configurations.SessionReplayConfigurations

class MonitoringConfigFlags(
    configurations: SessionReplayConfigurations,
    private val isReproEnabled: Boolean,
) {
    /**
     * Each option is read only here, so later changes to the configurations object do not reach an
     * existing instance, and a new instance is needed to pick them up.
     */
    private val option511 = configurations.option511()
    private val option512 = configurations.option512()
    private val option521 = configurations.option521()
    private val option522 = configurations.option522()
    private val option531 = configurations.option531()
    private val option532 = configurations.option532()
    private val option541 = configurations.option541()
    /**
     * Code 542 follows the repro screenshots availability check, not a dedicated option accessor.
     */
    private val option542 = configurations.isReproScreenshotsAvailable()
    private val option543 = configurations.option543()

    // A code is added for every flag that is turned off
    fun enabledFeatureCodes(): Set<String> = buildSet {
        // The repro switch comes from the constructor and maps to 501; when every switch is on,
        // the set is empty.
        if (!isReproEnabled) add("501")
        if (!option511) add("511")
        if (!option512) add("512")
        if (!option521) add("521")
        if (!option522) add("522")
        if (!option531) add("531")
        if (!option532) add("532")
        if (!option541) add("541")
        if (!option542) add("542")
        if (!option543) add("543")
    }
}
