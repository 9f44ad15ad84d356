/*
 * Supplies the network-interception configuration objects: one lazily created provider backed by
 * the core preferences factory, and a handler that writes fetched feature settings into that
 * provider and then notifies the cross-platform config provider.
 */
package com.instabug.library.networkinterception

import com.instabug.library.featuresflags.configs.FeatureFlagsConfigsHandler
import com.instabug.library.internal.crossplatform.CrossPlatformConfigProvider
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.networkinterception.config.DefaultNetworkInterceptionConfigurationProvider
import com.instabug.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import com.instabug.library.networkinterception.config.NetworkConfigHandler

internal object NetworkInterceptionServiceLocator {
    @JvmStatic
    val configurationProvider: IBGNetworkInterceptionConfigurationProvider by
    lazy {
        DefaultNetworkInterceptionConfigurationProvider(CoreServiceLocator.corePrefFactory())
    }

    @JvmStatic
    fun configurationHandler(): FeatureFlagsConfigsHandler =
        NetworkConfigHandler(
            configurationProvider,
            cpConfigurationsProvider = CrossPlatformConfigProvider
        )
}
