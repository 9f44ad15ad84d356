/*
 * Supplies a URL sanitizer for requests to Instabug's own domains, or null when no configuration
 * was given or sanitization is disabled.
 */
package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.networkinterception.configuration.NetworkInterceptionConfig
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.factory.Factory
import com.instabug.library.networkv2.utils.IBGDomainProvider

internal class InstabugRequestSanitizerFactory(
    private val configuration: NetworkInterceptionConfig?,
    private val domainProvider: IBGDomainProvider
) : Factory<Sanitizer<*>?> {

    override fun create(): Sanitizer<*>? = when {
        // Targets both the Instabug and the APM domain, and strips the configured query names.
        configuration?.isSanitizationEnabled() == true -> NetworkLogUrlSanitizer(
            instabugDomains = setOf(IBGDomainProvider.getInstabugDomain(), IBGDomainProvider.getAPMDomain()),
            sanitizationQueries = configuration.getSanitizationQueries()
        )

        else -> null
    }
}
