/*
 * Static entry for Java callers; it asks the shared configuration provider whether crash reporting
 * is on.
 */
package com.instabug.crash.utils

import com.instabug.crash.di.CrashServiceLocator

object CrashReportingUtility {
    @JvmStatic
    fun isCrashReportingEnabled(): Boolean =
        CrashServiceLocator.getCrashConfigurationProvider().isCrashReportingEnabled()
}
