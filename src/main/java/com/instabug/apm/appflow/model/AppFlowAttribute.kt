/*
 * One key-value attribute row tied to its flow's id.
 */
package com.instabug.apm.appflow.model

data class AppFlowAttribute(val flowId: Long, val key: String, val value: String)
