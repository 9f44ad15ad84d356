/*
 * Holds WebView tracing's settings as mutable properties, plus a read-only enabled flag and a
 * reset.
 */
package com.instabug.apm.webview.webview_trace.configuration

interface WebViewConfigurations {
    var featureEnabled: Boolean
    var requestLimit: Int
    var storeLimit: Int
    var maxCallbackThresholdMs: Int
    var partialViewEnabled: Boolean
    var partialViewPercentage: Float
    var isReady: Boolean
    val enabled: Boolean
    fun reset()
}
