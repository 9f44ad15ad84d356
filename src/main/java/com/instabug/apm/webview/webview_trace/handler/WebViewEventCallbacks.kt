/*
 * Receives a WebView's user and loading events: clicks, keys, POST navigations, page start, load
 * and finish, redirects, resource requests, and HTTP or network errors. Every callback except
 * stopTracing names the trace the event belongs to and carries an EventTimeMetricCapture of when
 * it happened, so events can be grouped and timed per trace. Most view, URL and request arguments
 * are nullable, so implementations must accept events with parts missing.
 */
package com.instabug.apm.webview.webview_trace.handler

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.instabug.apm.model.EventTimeMetricCapture

/** A WebView's events, each with the id of the trace it belongs to and its time. */
interface WebViewEventCallbacks {
    fun onClick(traceId: Long, webView: WebView, timeCapture: EventTimeMetricCapture)
    fun onKeyEvent(traceId: Long, webView: WebView, timeCapture: EventTimeMetricCapture)
    fun onPostUrl(traceId: Long, webView: WebView, url: String?, postData: ByteArray?, timeCapture: EventTimeMetricCapture)
    fun onPageLoaded(traceId: Long, view: WebView, url: String?, timeCapture: EventTimeMetricCapture)
    fun onPageStarted(traceId: Long, view: WebView?, url: String?, favicon: Bitmap?, timeCapture: EventTimeMetricCapture)
    fun onReceivedHttpError(
        traceId: Long, view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?, timeCapture: EventTimeMetricCapture
    )
    fun onReceivedError(
        traceId: Long, view: WebView?, request: WebResourceRequest?, error: WebResourceError?, timeCapture: EventTimeMetricCapture
    )
    fun stopTracing()
    fun onResourceRequest(traceId: Long, view: WebView?, request: WebResourceRequest?, timeCapture: EventTimeMetricCapture)
    fun onPageLoadedWithHeaders(
        traceId: Long, view: WebView, url: String?, headers: Map<String, String>?, timeCapture: EventTimeMetricCapture
    )
    fun onPageFinished(traceId: Long, view: WebView?, url: String?, timeCapture: EventTimeMetricCapture)
    /**
     * isRedirect is passed beside the request, so it can be read even when the request is null.
     */
    fun onPageRedirect(traceId: Long, view: WebView?, request: WebResourceRequest?, isRedirect: Boolean, timeCapture: EventTimeMetricCapture)
}
