/*
 * One object that fans events out to many: it implements the same callbacks it forwards, so
 * instrumented WebViews call one object. Every registered listener gets each event with the
 * caller's trace id and time capture unchanged. Delivery runs synchronously on the caller's
 * thread, in registration order.
 */
package com.instabug.apm.webview.dispatch

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.webview.webview_trace.handler.WebViewEventCallbacks
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Where the app's instrumented WebViews report their events: each event goes to every registered listener.
 */
object WebViewDispatcher : WebViewEventCallbacks {
    /**
     * Copy-on-write, so events can be dispatched while listeners register or unregister. Each pass
     * sees the set as it was when the pass began.
     */
    private val listeners = CopyOnWriteArraySet<WebViewEventCallbacks>()

    /**
     * Adding a listener that is already present does nothing, so no listener gets an event twice.
     */
    fun register(listener: WebViewEventCallbacks) {
        listeners.add(listener)
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    fun unregister(listener: WebViewEventCallbacks) {
        listeners.remove(listener)
    }

    /**
     * An exception from one listener stops that event from reaching the listeners after it and
     * goes back to the WebView's caller.
     */
    override fun onClick(traceId: Long, webView: WebView, timeCapture: EventTimeMetricCapture) =
        listeners.forEach { it.onClick(traceId, webView, timeCapture) }

    override fun onKeyEvent(traceId: Long, webView: WebView, timeCapture: EventTimeMetricCapture) =
        listeners.forEach { it.onKeyEvent(traceId, webView, timeCapture) }

    /**
     * postData is passed as the same array to each listener in turn, so a change one listener
     * makes is seen by the ones after it.
     */
    override fun onPostUrl(traceId: Long, webView: WebView, url: String?, postData: ByteArray?, timeCapture: EventTimeMetricCapture) =
        listeners.forEach { it.onPostUrl(traceId, webView, url, postData, timeCapture) }

    override fun onPageLoaded(traceId: Long, view: WebView, url: String?, timeCapture: EventTimeMetricCapture) =
        listeners.forEach { it.onPageLoaded(traceId, view, url, timeCapture) }

    /**
     * Unlike onPageLoaded, view here may be null, and it is forwarded as it is.
     */
    override fun onPageStarted(traceId: Long, view: WebView?, url: String?, favicon: Bitmap?, timeCapture: EventTimeMetricCapture) =
        listeners.forEach { it.onPageStarted(traceId, view, url, favicon, timeCapture) }

    override fun onReceivedHttpError(
        traceId: Long, view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?, timeCapture: EventTimeMetricCapture
    ) = listeners.forEach { it.onReceivedHttpError(traceId, view, request, response, timeCapture) }

    override fun onReceivedError(
        traceId: Long, view: WebView?, request: WebResourceRequest?, error: WebResourceError?, timeCapture: EventTimeMetricCapture
    ) = listeners.forEach { it.onReceivedError(traceId, view, request, error, timeCapture) }

    /**
     * Sent to every listener with no trace id and no time capture.
     */
    override fun stopTracing() = listeners.forEach { it.stopTracing() }

    override fun onResourceRequest(traceId: Long, view: WebView?, request: WebResourceRequest?, timeCapture: EventTimeMetricCapture) =
        listeners.forEach { it.onResourceRequest(traceId, view, request, timeCapture) }

    /**
     * headers is passed on as given, possibly null.
     */
    override fun onPageLoadedWithHeaders(
        traceId: Long, view: WebView, url: String?, headers: Map<String, String>?, timeCapture: EventTimeMetricCapture
    ) = listeners.forEach { it.onPageLoadedWithHeaders(traceId, view, url, headers, timeCapture) }

    override fun onPageFinished(traceId: Long, view: WebView?, url: String?, timeCapture: EventTimeMetricCapture) =
        listeners.forEach { it.onPageFinished(traceId, view, url, timeCapture) }

    override fun onPageRedirect(
        traceId: Long, view: WebView?, request: WebResourceRequest?, isRedirect: Boolean, timeCapture: EventTimeMetricCapture
    ) = listeners.forEach { it.onPageRedirect(traceId, view, request, isRedirect, timeCapture) }
}
