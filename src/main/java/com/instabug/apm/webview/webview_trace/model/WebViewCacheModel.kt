/*
 * Holds one finished WebView trace as cached: URL, microsecond start and duration, full-screen
 * flag, and vitals JSON.
 */
package com.instabug.apm.webview.webview_trace.model

internal data class WebViewCacheModel(
    val url: String,
    val startTimeStampMicro: Long,
    val durationMicro: Long,
    val isFulScreen: Boolean,
    val vitalsJsonObject: String?
)
