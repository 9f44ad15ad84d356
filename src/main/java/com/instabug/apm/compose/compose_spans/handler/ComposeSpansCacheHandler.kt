/*
 * Storage contract for compose spans keyed by session: insert, read one session's spans, trim one
 * session or all spans to a limit, and delete everything.
 */
package com.instabug.apm.compose.compose_spans.handler

import com.instabug.apm.compose.compose_spans.model.ComposeSpansCacheModel

internal interface ComposeSpansCacheHandler {
    fun insertSpan(spanModel: ComposeSpansCacheModel, sessionId: String): Long
    fun getSessionSpans(sessionId: String): List<ComposeSpansCacheModel>?
    fun trimSessionSpans(sessionId: String, limit: Int): Int
    fun trimSpans(limit: Int)
    fun deleteAll()
}
