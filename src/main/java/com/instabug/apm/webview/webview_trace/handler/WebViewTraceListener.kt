/*
 * Turns WebView client callbacks into trace events and pushes them to a WebViewTraceRepository
 * under the trace id that each callback supplies. Alongside most callbacks it measures the view
 * and, while the trace is not finished, records whether the size counts as large as a FlagEvent.
 * Page loads also add a sanitized URL and post the JavaScript bridge attachment to the main
 * thread. Once that attachment has succeeded and the trace's vitals flow reports complete,
 * onPageFinished registers a vitals listener on the view. stopTracing passes the finishing work to
 * the WebView executor.
 */
package com.instabug.apm.webview.webview_trace.handler

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.webview.vital.WebVitalsBridge
import com.instabug.apm.webview.vital.WebVitalsListener
import com.instabug.apm.webview.webview_trace.model.event.ClickEvent
import com.instabug.apm.webview.webview_trace.model.event.FlagEvent
import com.instabug.apm.webview.webview_trace.model.event.FlaggedEvent
import com.instabug.apm.webview.webview_trace.model.event.NavigationEvent
import com.instabug.apm.webview.webview_trace.model.event.TraceEvent
import com.instabug.apm.webview.webview_trace.model.event.TouchEvent
import com.instabug.apm.webview.webview_trace.model.event.UrlEvent
import com.instabug.apm.webview.webview_trace.util.UrlNormalizer
import com.instabug.apm.webview.webview_trace.util.WebViewSizeResolver
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.factory.ParameterizedFactory
import java.util.concurrent.Executor

/**
 * Tracing Listener on WebView that capture trace events on WebViews.
 * Each listener is related to a single trace
 * @param traceId: trace id of the tracing listener, linked to the trace.
 * @property sizeEventResolver: resolves WebViewSize from width and height
 * @property javaScriptInterface: provides js interface to read from js code
 * */
internal class WebViewTraceListener
constructor(
    private val traceId: Long,
    private val repository: WebViewTraceRepository,
    private val sizeEventResolver: WebViewSizeResolver,
    private val javaScriptInterface: WebVitalsBridge,
    private val vitalsListenerFactory: ParameterizedFactory<Any?, out WebVitalsListener>,
    private val webViewExecutor: Executor,
    private val mainThreadExecutor: Executor,
    private val urlSanitizer: UrlNormalizer,
) : WebViewEventCallbacks {
    // Holds the result of the last attachBridge call, made on the main thread; it keeps its
    // previous value until the runnable posted by checkViewReady runs, so an onPageFinished that
    // arrives first sees the old state.
    private var viewReady = false

    override fun onClick(traceId: Long, webView: WebView, timeCapture: EventTimeMetricCapture) {
        // The repository key is the callback's traceId argument, while the event itself is built
        // from the listener's own traceId.
        recordEvent(traceId, ClickEvent(this.traceId, timeCapture))
    }

    override fun onKeyEvent(traceId: Long, webView: WebView, timeCapture: EventTimeMetricCapture) {
        recordEvent(traceId, NavigationEvent(this.traceId, timeCapture))
    }

    override fun onPostUrl(
        traceId: Long,
        webView: WebView,
        url: String?,
        postData: ByteArray?,
        timeCapture: EventTimeMetricCapture,
    ) {
        recordEvent(traceId, TouchEvent(this.traceId, timeCapture))
    }

    override fun onPageLoaded(
        traceId: Long,
        view: WebView,
        url: String?,
        timeCapture: EventTimeMetricCapture,
    ) {
        recordPageLoad(traceId, view, url, timeCapture)
    }

    override fun onPageStarted(
        traceId: Long,
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
        timeCapture: EventTimeMetricCapture,
    ) {
        updateSizeState(view, traceId)
        // The size event, when one is produced, is recorded before this page event under the same
        // key.
        recordEvent(traceId, TraceEvent(6, timeCapture))
    }

    override fun onReceivedHttpError(
        traceId: Long,
        view: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?,
        timeCapture: EventTimeMetricCapture,
    ) {
        updateSizeState(view, traceId)
        recordEvent(traceId, TraceEvent(9, timeCapture))
    }

    override fun onReceivedError(
        traceId: Long,
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
        timeCapture: EventTimeMetricCapture,
    ) {
        updateSizeState(view, traceId)
        recordEvent(traceId, TraceEvent(8, timeCapture))
    }

    override fun stopTracing() {
        // Finishing runs on the WebView executor, and the repository matches traces by uiTraceId
        // against this listener's traceId rather than by map key.
        webViewExecutor.execute {
            finishTrace()
        }
    }

    override fun onResourceRequest(
        traceId: Long,
        view: WebView?,
        request: WebResourceRequest?,
        timeCapture: EventTimeMetricCapture,
    ) {
        updateSizeState(view, traceId)
        recordEvent(traceId, TraceEvent(4, timeCapture))
    }

    override fun onPageLoadedWithHeaders(
        traceId: Long,
        view: WebView,
        url: String?,
        headers: Map<String, String>?,
        timeCapture: EventTimeMetricCapture,
    ) {
        recordPageLoad(traceId, view, url, timeCapture)
    }

    override fun onPageFinished(
        traceId: Long,
        view: WebView?,
        url: String?,
        timeCapture: EventTimeMetricCapture,
    ) {
        updateSizeState(view, traceId)
        recordEvent(traceId, TraceEvent(7, timeCapture))
        // Runs after the page event, so the repository has already handled that event when
        // isTraceActive is checked.
        recordWebViewSize(traceId, view)
    }

    override fun onPageRedirect(
        traceId: Long,
        view: WebView?,
        request: WebResourceRequest?,
        isRedirect: Boolean,
        timeCapture: EventTimeMetricCapture,
    ) {
        // A missing request counts as no gesture.
        recordEvent(traceId, FlaggedEvent(request?.hasGesture() ?: false, isRedirect, timeCapture))
    }

    private fun recordEvent(
        traceId: Long,
        event: TraceEvent,
    ) {
        repository.recordEvent(traceId, event)
    }

    private fun recordWebViewSize(
        traceId: Long,
        view: WebView?,
    ) {
        // Nothing is measured here; a vitals listener is attached when the view exists, the
        // trace's vitals flow reports complete and the bridge is ready, and the factory creates a
        // new listener on each call.
        if (view == null || !hasActiveTrace(traceId)) return
        val checkAttachment = {
            if (viewReady) {
                attachVitalsListener(
                    webView = view,
                    vitalsListener = vitalsListenerFactory.create(traceId)
                )
            }
        }
        checkAttachment()
    }

    private fun recordPageLoad(
        traceId: Long,
        view: WebView,
        url: String?,
        timeCapture: EventTimeMetricCapture,
    ) {
        recordEvent(
            traceId,
            UrlEvent(this.traceId, urlSanitizer(url), timeCapture),
        )

        updateSizeState(view, traceId)
        checkViewReady(view)
    }

    private fun checkViewReady(view: WebView) {
        mainThreadExecutor.execute {
            updateViewReady(view)
        }
    }

    private fun updateViewReady(view: WebView) {
        // The return value of attachBridge becomes the readiness flag; a false result blocks
        // vitals attachment for this listener until a later page load attaches the bridge.
        viewReady = javaScriptInterface.attachBridge(view)
    }

    private fun hasActiveTrace(traceId: Long) = repository.isTraceActive(traceId)

    private fun hasNonZeroSize(view: WebView?) = view != null && view.width != 0 && view.height != 0

    private fun updateSizeState(
        view: WebView?,
        traceId: Long,
    ) = runCatching {
        // A finished or unknown trace nulls the view, which stops the chain below, and a view with
        // zero width or height is skipped too. For example, a 0 by 800 view during an open trace
        // records nothing.
        val viewTrace = if (isTraceRunning(traceId)) view else null
        val size = viewTrace.takeIf { hasNonZeroSize(view) }
        // resolveSize may return null, in which case no FlagEvent is recorded; any exception is
        // reported as non-fatal and swallowed.
        size?.let { resolveSize(view!!) }
            ?.let { buildPageEvent(it) }
            ?.run { recordEvent(traceId, this) }
    }.onFailure { IBGDiagnostics.reportNonFatal(it, "Error while resolving WebViewSize") }

    private fun isTraceRunning(traceId: Long) = !repository.isTraceFinished(traceId)

    private fun buildPageEvent(flag: Boolean): FlagEvent {
        return FlagEvent(flag)
    }

    private fun resolveSize(view: WebView): Boolean? {
        return sizeEventResolver.isLargeSize(view.width, view.height)
    }

    private fun attachVitalsListener(
        webView: WebView,
        vitalsListener: WebVitalsListener,
    ) {
        mainThreadExecutor.execute {
            attachListener(webView, vitalsListener)
        }
    }

    private fun attachListener(
        webView: WebView,
        vitalsListener: WebVitalsListener,
    ) {
        javaScriptInterface.observeVitals(webView, vitalsListener)
    }

    private fun finishTrace() {
        repository.finishTraces(traceId)
    }
}
