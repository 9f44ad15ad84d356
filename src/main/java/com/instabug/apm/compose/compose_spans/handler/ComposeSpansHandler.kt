/*
 * Saves compose spans, reads them per session and clears them; saveComposeSpans accepts a null
 * session id.
 */
package com.instabug.apm.compose.compose_spans.handler

import com.instabug.apm.compose.compose_spans.model.ComposeSpansCacheModel

/** The compose spans of each session. */
internal interface ComposeSpansHandler {
    fun getComposeSpans(sessionId: String): List<ComposeSpansCacheModel>
    fun clearSpans()
    fun saveComposeSpans(span: ComposeSpansCacheModel, sessionId: String?)
}
