/*
 * Ignores the item and decides only by the configuration flag, which is read again on each call.
 */
package com.instabug.apm.screenloading.validator

import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.sanitization.SanitizationValidator

/** Passes while screen loading is enabled; a refused call is logged. */
internal class ScreenLoadingValidator(
    private val configProvider: ApmConfigurationProvider,
    private val logger: APMLogger2
) : SanitizationValidator<Any?> {
    override fun isValid(item: Any?): Boolean = configProvider.isScreenLoadingEnabled.also {
        // The message is fixed text and is written on every refused call.
        if (!it) logger.logWarning("endScreenLoading wasn't called as Screen Loading is disabled.")
    }
}
