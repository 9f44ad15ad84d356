/*
 * Coordinates span caching for sessions. A span is saved only when a session id exists and the
 * configuration is enabled. After a successful insert, the session's span count is incremented,
 * spans are trimmed to the per-session request limit and then to the table-wide store limit, and
 * any per-session drops are recorded. clearSpans wipes both the stored spans and the counters.
 */
package com.instabug.apm.compose.compose_spans.handler

import com.instabug.apm.cache.handler.session.SessionMetaDataCacheHandler
import com.instabug.apm.compose.compose_spans.configuration.ComposeSpansConfigurationProvider
import com.instabug.apm.compose.compose_spans.model.ComposeSpansCacheModel
import com.instabug.apm.logger.internal.APMLogger2

/**
 * Manages Composable spans currently being collected during the lifecycle of the current session.
 * Spans are limited to a certain number per session
 */
internal class ComposeSpansManager(
    private val composeSpansCacheHandler: ComposeSpansCacheHandler,
    private val metaDataCacheHandler: SessionMetaDataCacheHandler,
    private val configurations: ComposeSpansConfigurationProvider,
    private val logger: APMLogger2
) : ComposeSpansHandler {

    override fun getComposeSpans(sessionId: String): List<ComposeSpansCacheModel> {
        // A null from the cache handler, such as after a failed query, becomes an empty list.
        return composeSpansCacheHandler.getSessionSpans(sessionId)
            ?: emptyList()
    }

    override fun clearSpans() {
        composeSpansCacheHandler.deleteAll()
        metaDataCacheHandler.resetComposeSpansCounts()
    }

    override fun saveComposeSpans(span: ComposeSpansCacheModel, sessionId: String?) {
        if (sessionId != null) {
            // When the configuration is disabled, spanId stays null, so nothing is counted or
            // trimmed.
            val spanId = if (configurations.getEnabled()) {
                composeSpansCacheHandler.insertSpan(
                    spanModel = span,
                    sessionId = sessionId
                ).takeIf { it != -1L }
                // if spanId = -1, then the span insertion failed
            } else null

            spanId?.let {
                // Counted before trimming, so this total includes spans that trimming removes;
                // those are tracked separately as dropped.
                metaDataCacheHandler.incrementComposeSpansCount(sessionId, 1)
                val spansCount = configurations.getRequestLimit()
                // Example: with a limit of 200 and a session that now holds 201 spans, the oldest
                // span is deleted and 1 is added to the dropped count.
                val trimmedSessionRecords =
                    composeSpansCacheHandler.trimSessionSpans(sessionId, spansCount)
                // Rows removed by this table-wide trim are not added to any session's dropped
                // count.
                composeSpansCacheHandler.trimSpans(configurations.getStoreLimit())
                if (trimmedSessionRecords > 0) {
                    metaDataCacheHandler.incrementComposeSpansDroppedCount(sessionId, trimmedSessionRecords)
                    logger.v("Composable spans dropped count: $trimmedSessionRecords")
                }
            }
        } else {
            logger.e("No sessions found, skipping saving compose spans")
        }
    }
}
