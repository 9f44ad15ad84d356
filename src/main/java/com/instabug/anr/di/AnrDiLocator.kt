/*
 * Creates one AnrConfigurations and one MigratedTimeStampsHandler on first use. The same
 * configurations instance is handed out as listener, configuration and provider, so settings
 * stored through the listener are what the ANR readers see. The Supplier defers that creation
 * until get is called.
 */
package com.instabug.anr.di

import com.instabug.anr.cache.MigratedTimeStampsHandler
import com.instabug.anr.configuration.AnrConfiguration
import com.instabug.anr.configuration.AnrConfigurationProvider
import com.instabug.anr.configuration.AnrConfigurations
import com.instabug.commons.configurations.ConfigurationsListener
import java.util.function.Supplier

internal object AnrDiLocator {
    private val configurations by lazy { AnrConfigurations() }

    private val timeStampsHandler by lazy { MigratedTimeStampsHandler() }

    /** Hands over the ANR configurations' handler. */
    @get:JvmName("getConfigurationsListener")
    val configurationsProvider: Supplier<ConfigurationsListener> = Supplier { configurations }

    fun getAnrConfiguration(): AnrConfiguration = configurations

    fun getConfigurationsProvider(): AnrConfigurationProvider = configurations

    fun getMigratedTimeStampsHandler(): MigratedTimeStampsHandler = timeStampsHandler
}
