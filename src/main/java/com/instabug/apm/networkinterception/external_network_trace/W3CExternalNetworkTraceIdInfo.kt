package com.instabug.apm.networkinterception.external_network_trace

/**
 * @property isCaptured false if the trace ID is generated
 * @property pid random identifier used as the pid part of the trace id
 * @property timestampSeconds unix timestamp seconds
 * @property fullyGeneratedId fully generated trace id, including dummy parent id and trace id
 * @property syncableGeneratedTraceId trace id to be synced for generated trace ids
 * @property syncableCapturedTraceId trace id to be synced for captured trace ids
 * @property headers headers to be set on external requests
 */
internal data class W3CExternalNetworkTraceIdInfo(
    val isCaptured: Boolean,
    val pid: Long? = null,
    val timestampSeconds: Long? = null,
    val fullyGeneratedId: String? = null,
    val syncableGeneratedTraceId: String? = null,
    val syncableCapturedTraceId: String? = null,
    val headers: List<Pair<String, String>>? = null
)
