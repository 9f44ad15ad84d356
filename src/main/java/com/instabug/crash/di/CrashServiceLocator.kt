/*
 * Hands out one lazily built CrashConfigurations, typed as the read-only provider so that its
 * setters can't be reached through it.
 */
package com.instabug.crash.di

import com.instabug.crash.configurations.CrashConfigurationProvider
import com.instabug.crash.configurations.CrashConfigurations

/** The crash reporting's shared instances. */
object CrashServiceLocator {
    private val configurations by lazy { CrashConfigurations() }

    @JvmStatic
    fun getCrashConfigurationProvider(): CrashConfigurationProvider = configurations
}
