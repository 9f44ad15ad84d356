/*
 * Cacheable form of a composable's spans: its name plus a serialized JSON string.
 */
package com.instabug.apm.compose.compose_spans.model

data class ComposeSpansCacheModel(
    val name: String?,
    val spansJsonString: String?
)
