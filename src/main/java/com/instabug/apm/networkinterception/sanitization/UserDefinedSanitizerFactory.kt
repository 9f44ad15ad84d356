/*
 * Produces a sanitizer that hands network logs to the user's registered network log listener,
 * converted through the mapper.
 */
package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.model.APMNetworkLog
import com.instabug.apm.networkinterception.repository.NetworkLogSnapshot
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.networkinterception.repository.NetworkInterceptionRepository
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.factory.Factory
import com.instabug.library.map.Mapper

internal class UserDefinedSanitizerFactory(
    private val mapper: Mapper<APMNetworkLog, NetworkLogSnapshot>?,
    private val apmConfigurationProvider: ApmConfigurationProvider,
    private val networkInterceptionRepo: NetworkInterceptionRepository,
    private val logger: APMLogger2
) : Factory<Sanitizer<*>?> {

    /**
     * Returns null when no listener is registered, when the listener feature is disabled in
     * configuration, or when no mapper was given. The listener is read anew on every call.
     */
    override fun create(): Sanitizer<*>? = networkInterceptionRepo.getNetworkLogListener()
                                               ?.takeIf { apmConfigurationProvider.isNetworkLogListenerEnabled() }
                                               ?.let { mapper?.let { mapper -> NetworkLogListenerSanitizer(it, mapper, logger) } }
}
