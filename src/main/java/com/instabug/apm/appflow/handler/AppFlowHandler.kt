/*
 * Storage operations for app flows and their attributes, scoped by app launch id and session id.
 * The use cases read the Int results as counts: 0 from endFlowWithDuration means no running flow
 * was ended, and a positive result from updateFlowAttribute means the key existed.
 */
package com.instabug.apm.appflow.handler

import com.instabug.apm.appflow.model.AppFlow
import com.instabug.apm.appflow.model.AppFlowInsertionModel
import com.instabug.apm.di.ApmDependencies

/** The stored app flows and their attributes. */
interface AppFlowHandler {
    fun deleteDanglingFlows(launchId: String): Int
    fun trimFlowsExcludingSession(sessionId: String, limit: Int): Int
    fun trimFlowsForSession(sessionId: String, limit: Int): Int
    /**
     * Called together with setActiveFlowsCoreSessionId when a new session starts, with migration
     * first.
     */
    fun migrateFlows(newSession: String, appLaunchId: String): Int
    fun setActiveFlowsCoreSessionId(coreSessionId: String, appLaunchId: String): Int
    fun setActiveFlowsEndReason(endReason: Int, isBackground: Boolean?, appLaunchId: String): Int
    fun endFlowWithDuration(name: String, duration: Long, appLaunchId: String): Int
    fun endFlowWithReason(name: String, endReason: Int, appLaunchId: String): Int
    fun endAbandonedFlows(appLaunchId: String, endReason: Int): Int
    fun setActiveFlowsBackground(isBackground: Boolean, appLaunchId: String): Int
    /**
     * SetFlowAttributeUseCase treats -1 as no running flow of that name in the launch.
     */
    fun addFlowAttribute(name: String, key: String, value: String, appLaunchId: String): Long
    fun updateFlowAttribute(name: String, key: String, newValue: String, appLaunchId: String): Int
    fun removeFlowAttribute(name: String, key: String, appLaunchId: String): Int
    fun countFlowAttributes(name: String, appLaunchId: String): Int
    fun insertAppFlow(insertionModel: AppFlowInsertionModel): Long
    fun retrieveFlowsBySession(sessionId: String): List<AppFlow>
    fun countFlowsBySession(sessionId: String): Int
    /**
     * getSessionIdsToUpdate calls this with the current launch id.
     */
    fun getUnreadyCoreSessionIds(sessionIds: List<String>, launchId: String): List<String>
    fun clear()

    /**
     * Same result as retrieveFlowsBySession.
     */
    fun getSessions(sessionId: String): List<AppFlow> = retrieveFlowsBySession(sessionId)

    /** The core sessions, of those given, that still have flows running in this launch. */
    fun getSessionIdsToUpdate(sessionIds: List<String>): List<String>? =
        getUnreadyCoreSessionIds(sessionIds, ApmDependencies.appLaunchId)
}
