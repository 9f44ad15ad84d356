/*
 * Supplies early-crash settings. Overall enablement comes from the crash configuration provider,
 * and the early-capture flag is read from and written to preferences. Reporting needs both that
 * flag and crash reporting to be enabled, and the maximum log count is fixed at 100.
 */
package com.instabug.early_crash.configurations

import com.instabug.crash.configurations.CrashConfigurationProvider
import com.instabug.crash.utils.CrashReportingUtility

internal class EarlyCrashConfigurations(
    private val persistence: EarlyCrashPreferences,
    private val crashConfigurationProvider: CrashConfigurationProvider
) : EarlyCrashConfigProvider {
    /**
     * @return the enabled state reported by [crashConfigurationProvider]
     */
    override val isEnabled: Boolean
        get() = crashConfigurationProvider.isEnabled

    /**
     * Max possible number of crash logs
     *
     * @return The max number of logs
     */
    override val maxCount: Int
        get() = 100

    override val isReportingEnabled: Boolean
        get() = isEarlyCaptureEnabled && CrashReportingUtility.isCrashReportingEnabled()

    override val isEarlyCaptureEnabled: Boolean
        get() = persistence.isEarlyCaptureEnabled()

    override fun setEarlyCaptureEnabled(isEnabled: Boolean) {
        persistence.setEarlyCaptureEnabled(isEnabled)
    }
}
