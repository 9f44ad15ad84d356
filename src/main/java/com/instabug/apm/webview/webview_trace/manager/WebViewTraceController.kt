/*
 * Lets listeners for WebView events be added and removed, and lets tracing be switched on or off.
 */
package com.instabug.apm.webview.webview_trace.manager

import com.instabug.apm.webview.webview_trace.handler.WebViewEventCallbacks

internal interface WebViewTraceController {
    fun disable()
    fun addListener(listener: WebViewEventCallbacks)
    fun removeListener(listener: WebViewEventCallbacks)
    fun setEnabled(isEnabled: Boolean)
}
