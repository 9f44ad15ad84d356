package com.instabug.anr.di

import com.instabug.anr.configuration.AnrConfiguration
import com.instabug.anr.configuration.AnrConfigurations
import com.instabug.commons.configurations.ConfigurationsListener
import java.util.function.Supplier

internal object AnrDiLocator {
    private val configurations by lazy { AnrConfigurations() }

    /** Hands over the ANR configurations' handler. */
    val configurationsProvider: Supplier<ConfigurationsListener> = Supplier { configurations }

    fun getAnrConfiguration(): AnrConfiguration = configurations
}
