/*
 * Combines a stored availability flag with the SDK, crash-reporting and ANR switches to decide
 * whether background ANR reporting is on.
 */
package com.instabug.bganr

import com.instabug.anr.configuration.AnrConfigurationProvider
import com.instabug.commons.preferences.preferenceDelegate
import com.instabug.crash.configurations.CrashConfigurationProvider
import com.instabug.library.Instabug

internal class BgAnrSettingsImpl(
    private val crashesConfigurationsProvider: CrashConfigurationProvider,
    private val anrConfigurationsProvider: AnrConfigurationProvider,
) : BgAnrSettings {

    /**
     * isAvailable reads and writes through this preference delegate rather than a plain field.
     */
    private val preferences = preferenceDelegate(availabilityPreferenceSpec())

    // Whether bg anr is available for the app or not
    override var isAvailable: Boolean by preferences

    /**
     * All four must hold; evaluation stops at the first false, so isAvailable is read only after
     * the SDK, crash reporting and ANR all report enabled.
     */
    override fun isEnabled(): Boolean {
        return Instabug.isEnabled() &&
            crashesConfigurationsProvider.isCrashReportingEnabled() &&
            anrConfigurationsProvider.isAnrEnabled() &&
            isAvailable
    }

    /**
     * Reflects the ANR provider's availability only, independent of the stored bg_anr flag.
     */
    override fun isAnrAvailable(): Boolean = anrConfigurationsProvider.isAnrAvailable()
}
