/*
 * Handles a start-flow request in a fixed order. It checks the feature switch, cleans the name,
 * abandons any running flow of that name in this launch, then inserts the new flow and trims the
 * stored flows. All storage goes through the handler, and both limits are read from the
 * configuration at call time.
 */
package com.instabug.apm.appflow.usecases

import com.instabug.apm.appflow.configuration.AppFlowConfiguration
import com.instabug.apm.appflow.handler.AppFlowHandler
import com.instabug.apm.appflow.log.logApiDisabled
import com.instabug.apm.appflow.log.logDroppedFlowsCount
import com.instabug.apm.appflow.log.logFlowAlreadyStarted
import com.instabug.apm.appflow.model.AppFlowInsertionModel
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.AppFlowModel

/**
 * Starts a flow in the current session; a running flow of the same name is abandoned. The session keeps its newest
 * flows up to the request limit, and the store its newest up to the store limit.
 */
internal class StartAppFlowUseCase(
    private val handler: AppFlowHandler,
    private val configuration: AppFlowConfiguration,
    private val logger: APMLogger2,
    private val sessionIdProvider: () -> String?,
    private val appLaunchIdProvider: () -> String,
    private val isBackgroundProvider: () -> Boolean
) : AppFlowUseCase<AppFlowModel> {
    override fun invoke(param: AppFlowModel) {
        if (!configuration.enabled) return logger.logApiDisabled("AppFlow.startFlow()")
        val name = logger.normalizeFlowName(param.name) ?: return
        val launchId = appLaunchIdProvider()
        // This runs before the insert, so the flow about to be added can never be the one
        // abandoned. A positive count is logged as an already started flow.
        if (handler.endFlowWithReason(name, END_REASON_ABANDONED, launchId) > 0) logger.logFlowAlreadyStarted(name)
        val sessionId = sessionIdProvider()
        // The start time is the one captured with the request, not the time of the insert. The
        // background state is read now.
        handler.insertAppFlow(
            AppFlowInsertionModel(name, param.timeCapture.timeStampMicro, sessionId, launchId, isBackgroundProvider())
        )
        sessionId?.let {
            val dropped = handler.trimFlowsForSession(it, configuration.requestLimit)
            if (dropped > 0) logger.logDroppedFlowsCount(dropped)
        }
        // The store trim runs even when there is no session, while the per-session trim above is
        // skipped in that case.
        handler.trimFlowsExcludingSession(sessionId.orEmpty(), configuration.storeLimit)
    }
}
