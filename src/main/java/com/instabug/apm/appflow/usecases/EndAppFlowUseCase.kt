/*
 * Validates and ends a named flow: a disabled config or an unusable name stops it with a log, and
 * the handler's result tells whether a running flow was found.
 */
package com.instabug.apm.appflow.usecases

import com.instabug.apm.appflow.configuration.AppFlowConfiguration
import com.instabug.apm.appflow.handler.AppFlowHandler
import com.instabug.apm.appflow.log.logApiDisabled
import com.instabug.apm.appflow.log.logNoFlowToEnd
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.AppFlowModel

/** Ends the running flow of that name at the call's time. */
internal class EndAppFlowUseCase(
    private val handler: AppFlowHandler,
    private val configuration: AppFlowConfiguration,
    private val logger: APMLogger2,
    private val appLaunchIdProvider: () -> String
) : AppFlowUseCase<AppFlowModel> {
    override fun invoke(param: AppFlowModel) {
        if (!configuration.enabled) return logger.logApiDisabled("AppFlow.endFlow()")
        val name = logger.normalizeFlowName(param.name) ?: return
        // The call's timestamp in microseconds is passed as the end point; 0 updated flows is
        // logged as nothing to end.
        if (handler.endFlowWithDuration(name, param.timeCapture.timeStampMicro, appLaunchIdProvider()) == 0) {
            logger.logNoFlowToEnd(name)
        }
    }
}
