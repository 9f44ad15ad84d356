/*
 * Data record pairing a composable's name and event id with one time capture.
 */
package com.instabug.apm.compose.compose_spans.model

import com.instabug.apm.model.EventTimeMetricCapture

data class ComposeSpanEvent(
    val id: Int,
    val composableName: String,
    val eventId: Int,
    val timeCapture: EventTimeMetricCapture,
)
