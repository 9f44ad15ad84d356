/*
 * Splits WebView tracing into three roles. A repository records events into live traces keyed by
 * id and finishes them. A saver persists finished traces and clears caches. A store holds the raw
 * queries over saved traces by UI trace and by session.
 */
package com.instabug.apm.webview.webview_trace.handler

import com.instabug.apm.webview.webview_trace.model.WebViewCacheModel
import com.instabug.apm.webview.webview_trace.model.event.TraceEvent

/** The WebView traces being recorded, by id. */
internal interface WebViewTraceRepository {
    fun finishTraces(traceID: Long)
    fun recordEvent(traceId: Long, event: TraceEvent)
    fun isTraceActive(traceID: Long): Boolean
    fun isTraceFinished(traceId: Long): Boolean
}

/** Saves finished WebView traces within the limits. */
internal interface WebViewTraceSaver {
    fun saveTrace(entity: WebViewCacheModel, traceID: Long)
    fun clearCaches()
}

/** The stored WebView traces. */
internal interface WebViewTraceStore {
    fun getTraces(uiTraceId: Long): List<WebViewCacheModel>?
    fun getSessionId(traceId: Long): String?
    fun insertTrace(webViewModel: WebViewCacheModel, uiTraceId: Long): Long
    fun deleteOldTraces(limit: Int): Int
    fun clearAll()
    fun deleteSessionTraces(sessionId: String, limit: Int): Int
}
