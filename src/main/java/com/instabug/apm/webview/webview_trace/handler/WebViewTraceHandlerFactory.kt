/*
 * Builds a WebViewVitalsTraceListener for one UI trace id, and every listener it builds shares the
 * same repository and executor.
 */
package com.instabug.apm.webview.webview_trace.handler

import com.instabug.library.factory.ParameterizedFactory
import java.util.concurrent.Executor

internal class WebViewTraceHandlerFactory(
    private val repository: WebViewTraceRepository,
    private val executor: Executor
) : ParameterizedFactory<Any?, WebViewVitalsTraceListener> {

    override fun create(param: Any?): WebViewVitalsTraceListener {
        // A null or non-Number param fails the cast. Any Number is truncated to Long, so 3.9
        // becomes 3.
        return createTraceHandler((param as Number).toLong())
    }

    fun createTraceHandler(uiTraceId: Long): WebViewVitalsTraceListener {
        return WebViewVitalsTraceListener(uiTraceId, repository, executor)
    }
}
