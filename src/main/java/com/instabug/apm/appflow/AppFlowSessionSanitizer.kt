/*
 * Caps the app flows attached to a cached session at maxCrossedOps and records the cut in the
 * session's execution counter.
 */
package com.instabug.apm.appflow

import com.instabug.apm.appflow.configuration.AppFlowConfigurationProvider
import com.instabug.apm.appflow.handler.AppFlowHandler
import com.instabug.apm.cache.model.SessionCacheModel
import com.instabug.apm.networking.mapping.sessions.SessionCacheMapper

class AppFlowSessionSanitizer(
    private val handler: AppFlowHandler,
    private val configurationProvider: AppFlowConfigurationProvider,
): SessionCacheMapper {

    override fun sanitize(sessionId: String, sessionCacheModel: SessionCacheModel) {
        val allSessions = handler.getSessions(sessionId)
        // Example: with 8 sessions and maxCrossedOps 5, the list is sorted and the first 5 are
        // kept. A list of 5 or fewer is kept as fetched, unsorted.
        val sessions = allSessions.let { sessions ->
            sessions.takeIf { it.size > configurationProvider.maxCrossedOps}
                ?.sortedWith(appFlowSessionComparator)?.take(configurationProvider.maxCrossedOps) ?: sessions
        }
        sessionCacheModel.apply {
            executionCounter?.let {
                // For the 8-to-5 example this sets totalLimit 8 and crossCount 3. Without a
                // counter the flows are still trimmed but not recorded.
                if(sessions.size < allSessions.size){
                    it.totalLimit = allSessions.size
                    it.crossCount = allSessions.size - sessions.size
                }
            }

           appFlows = sessions
        }
    }
}
