/*
 * Keeps the trace info made for one request so that it can be read after its headers are injected.
 */
package com.instabug.apm.networkinterception

import com.instabug.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdInfo
import com.instabug.apm.networkinterception.external_network_trace.W3CExternalTraceInfoFactory

/**
 * A network request being captured. Its W3C trace info is made once, from the request's own `traceparent` if it has
 * one, and the headers to add to the request come from it.
 */
internal class APMNetworkLogWrapper(private val traceInfoFactory: W3CExternalTraceInfoFactory) {
    var traceInfo: W3CExternalNetworkTraceIdInfo? = null
        private set

    fun getInjectableHeader(capturedTraceParent: String?): List<Pair<String, String>>? {
        // Each call replaces traceInfo, with null too when the factory makes none, so traceInfo
        // always matches the latest call.
        val info = traceInfoFactory.create(capturedTraceParent).also { traceInfo = it }
        // Null when no trace info was made, and then no headers are added.
        return info?.headers
    }
}
