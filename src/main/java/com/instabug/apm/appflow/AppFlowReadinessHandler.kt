/*
 * Answers session data readiness by asking the app flow handler which of the given session ids
 * need updating. It refreshes the readiness item of each returned id. It flags itself ready once a
 * non-empty list comes back. Failures go to ConcurrentErrorHandler.
 */
package com.instabug.apm.appflow

import com.instabug.apm.appflow.handler.AppFlowHandler
import com.instabug.apm.common.concurrent.ConcurrentErrorHandler
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessItem
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessListener
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

class AppFlowReadinessHandler(private val executor: ExecutorService, private val handler: AppFlowHandler) : SessionDataReadinessListener{

    private var isReady: Boolean = false

    override fun isReady(): Boolean = isReady

    override fun handleReadiness(readiness: Map<String, SessionDataReadinessItem?>) {
        runCatching {
            // get() blocks the caller until the handler finishes on the executor. A thrown error
            // arrives wrapped and is caught by runCatching.
            executor.submit(Callable {
                handler.getSessionIdsToUpdate(readiness.keys.toList())?.let {
                    if (it.isNotEmpty()){
                        // Nothing here resets this back to false.
                        isReady = true
                    }
                    it.forEach { id ->
                        readiness[id]?.refresh()
                    }
                }
            }).get()
        }.getOrElse { ConcurrentErrorHandler.handle(it) }
    }
}
