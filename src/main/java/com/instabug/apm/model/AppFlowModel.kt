package com.instabug.apm.model

/** An app-flow call: the flow's name, an attribute for setAttribute, and when it was made. */
data class AppFlowModel(
    val name: String?,
    val attributeKey: String? = null,
    val attributeValue: String? = null,
    val timeCapture: EventTimeMetricCapture = EventTimeMetricCapture()
)
