/*
 * Writes a mapped WebView trace to the store under the session found for its trace id, then
 * updates session counters and trims stored traces to the configured limits. Nothing is written
 * when configurations are disabled or no session matches the id.
 */
package com.instabug.apm.webview.webview_trace.handler

import com.instabug.apm.cache.handler.session.SessionMetaDataCacheHandler
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.webview.webview_trace.configuration.WebViewConfigurations
import com.instabug.apm.webview.webview_trace.model.WebViewCacheModel

internal class DefaultWebViewTraceSaver(
    private val webViewsCacheHandler: WebViewTraceStore,
    private val metaDataCacheHandler: SessionMetaDataCacheHandler,
    private val configurations: WebViewConfigurations,
    private val logger: APMLogger2,
) : WebViewTraceSaver {

    override fun saveTrace(entity: WebViewCacheModel, traceID: Long) {
        if (!configurations.enabled) return
        val sessionID = webViewsCacheHandler.getSessionId(traceID)
        if (sessionID == null) {
            logger.logVerbose("No sessions found, skipping saving WebView trace")
            return
        }
        val webViewSpanId = webViewsCacheHandler.insertTrace(entity, traceID).toLong()
        // An insert result of -1 is treated as a failed write, so the counters and trimming are
        // skipped.
        if (webViewSpanId != -1L) {
            metaDataCacheHandler.addToWebViewsTotalCount(sessionID, 1)
            handleWebViewSpansNum(sessionID)
        }
    }

    override fun clearCaches() {
        webViewsCacheHandler.clearAll()
        metaDataCacheHandler.resetWebViewsCounts()
    }

    private fun handleWebViewSpansNum(sessionID: String) {
        // The per-session trim returns how many traces it removed, and that number is added to the
        // dropped count; removals made by deleteOldTraces are not counted.
        val droppedSpans = webViewsCacheHandler.deleteSessionTraces(
            sessionId = sessionID,
            limit = configurations.requestLimit
        )
        webViewsCacheHandler.deleteOldTraces(limit = configurations.storeLimit)

        if (droppedSpans > 0) {
            metaDataCacheHandler.addToWebViewsDroppedCount(sessionID, droppedSpans)
            logger.logDebug("Web Views spans dropped count: $droppedSpans")
        }
    }

    companion object
}
