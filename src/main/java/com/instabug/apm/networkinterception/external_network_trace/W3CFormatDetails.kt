/*
 * Holds a pid, unix timestamp seconds and traceparent string generated together.
 */
package com.instabug.apm.networkinterception.external_network_trace

internal data class W3CFormatDetails(
    val pid: Long,
    val timestampSeconds: Long,
    val traceFormat: String
)
