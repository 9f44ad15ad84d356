/*
 * Decides what W3C trace context a network request gets. It returns nothing when the W3C external
 * trace feature is off, a captured record when the request already carries a trace id, and a
 * freshly generated one otherwise. Configuration flags decide whether each kind of id is also kept
 * for syncing.
 */
package com.instabug.apm.networkinterception.external_network_trace

import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.di.DependencyProvider
import com.instabug.library.factory.ParameterizedFactory

internal class W3CExternalTraceInfoFactory(
    private val configProvider: ApmConfigurationProvider,
    private val formatProvider: DependencyProvider<W3CFormatDetails>
) : ParameterizedFactory<String?, W3CExternalNetworkTraceIdInfo?> {

    override fun create(capturedTraceId: String?): W3CExternalNetworkTraceIdInfo? =
        createTraceInfo(capturedTraceId)

    /**
     * Calls the format provider once, so the pid, timestamp, generated id and traceparent header
     * all describe the same generated value; the id is kept for syncing only when the generated-id
     * attaching flag is on.
     */
    private fun createGeneratedTraceInfo(): W3CExternalNetworkTraceIdInfo = formatProvider()
        .let { details ->
            W3CExternalNetworkTraceIdInfo(
                isCaptured = false,
                pid = details.pid,
                timestampSeconds = details.timestampSeconds,
                fullyGeneratedId = details.traceFormat,
                syncableGeneratedTraceId = details.traceFormat
                    .takeIf { configProvider.isAttachingGeneratedW3CExternalTraceIdEnabled() },
                headers = listOf(
                    "traceparent" to details.traceFormat
                )
            )
        }

    fun createTraceInfo(capturedTraceId: String?): W3CExternalNetworkTraceIdInfo? = when {
        !configProvider.isW3CNetworkExternalTraceIdEnabled() -> null
        // Captured records carry no pid, timestamp or headers, and the captured id is kept for
        // syncing only when the captured-id attaching flag is on.
        capturedTraceId != null -> W3CExternalNetworkTraceIdInfo(
            isCaptured = true,
            syncableCapturedTraceId = capturedTraceId.takeIf {
                configProvider.isAttachingCapturedW3CExternalTraceIdEnabled()
            }
        )

        else -> createGeneratedTraceInfo()
    }
}
