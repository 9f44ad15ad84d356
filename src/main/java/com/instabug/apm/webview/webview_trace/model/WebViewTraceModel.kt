package com.instabug.apm.webview.webview_trace.model

import com.instabug.apm.model.EventTimeMetricCapture

/**
 * Working model for a WebView trace, enriched as the WebView loads (URL, vitals) and completes.
 * Only complete models can be mapped to a [WebViewCacheModel].
 */
internal data class WebViewTraceModel(
        val uiTraceId: Long,
        var url: String? = null,
        var firstEventTimeCapture: EventTimeMetricCapture? = null,
        var lastEventTimeCapture: EventTimeMetricCapture? = null,
        var isFullScreen: Boolean? = null,
        var vitals: MutableMap<String, Double>? = null
) {

    /**
     * This only tells whether the full-screen flag has been set yet; it does not tell its value.
     */
    fun hasFullScreen(): Boolean = isFullScreen != null

    /**
     * Vitals are optional; the other four fields must all be set for the model to be cached.
     */
    fun isComplete(): Boolean {
        return url != null
                && firstEventTimeCapture != null
                && lastEventTimeCapture != null
                && isFullScreen != null
    }
}
