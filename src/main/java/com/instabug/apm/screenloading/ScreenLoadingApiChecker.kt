/*
 * Gates screen loading API calls on the APM configuration. isApiEnabled runs five checks in a
 * fixed order and stops at the first one that fails, logging an error that names the API and
 * returning false. The order is APM feature availability, APM enabled, automatic UI traces
 * enabled, screen loading feature availability, then screen loading enabled. A caller therefore
 * only ever sees the message for the earliest unmet condition.
 */
package com.instabug.apm.screenloading

import com.instabug.apm.configuration.ApiChecker
import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.logger.internal.APMLogger2

internal class ScreenLoadingApiChecker(
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: APMLogger2,
) : ApiChecker {
    /**
     * Always returns false, so each failed check can log and return in a single statement.
     */
    private fun logApiError(description: String): Boolean {
        logger.e(description)
        return false
    }

    override fun isApiEnabled(apiName: String): Boolean {
        if (!configurationProvider.isApmFeatureAvailable()) /* check feature flag */ {
            return logApiError("$apiName wasn’t called as the feature seems to be disabled for your company on Instabug. Please contact Instabug’s support team from your dashboard for more information.")
        }
        if (!configurationProvider.isApmEnabled()) {
            return logApiError("$apiName wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.instabug.com/reference#enable-or-disable-apm")
        }
        if (!configurationProvider.isAutoUiTraceEnabled()) {
            return logApiError("$apiName wasn't called. Please make sure to enable Auto UI Traces first by following the instructions at this link: https://docs.instabug.com/reference/enable-or-disable-auto-ui-trace")
        }
        if (!configurationProvider.isScreenLoadingFeatureAvailable()) {
            return logApiError("$apiName wasn’t called as the feature seems to be disabled for your company on Instabug. Please contact Instabug’s support team from your dashboard for more information.")
        }
        if (!configurationProvider.isScreenLoadingEnabled()) {
            return logApiError("$apiName wasn't called. Please make sure to enable Screen Loading first by following the instructions at this link: https://docs.instabug.com/reference/enable-or-disable-screen-loading")
        }
        // Reached only when all five checks pass.
        return true
    }

    companion object
}
