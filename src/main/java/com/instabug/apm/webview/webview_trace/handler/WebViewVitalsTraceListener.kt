/*
 * Forwards Web Vitals values reported from JavaScript to the repository as labelled values for one
 * trace, posting each one on the given executor.
 */
package com.instabug.apm.webview.webview_trace.handler

import com.instabug.apm.webview.webview_trace.model.event.LabelledValueEvent
import com.instabug.apm.webview.vital.WebVitalsListener
import java.util.concurrent.Executor

internal class WebViewVitalsTraceListener(
    private val traceId: Long,
    private val repository: WebViewTraceRepository,
    private val executor: Executor,
) : WebVitalsListener {

    override fun onFid(value: Double) {
        // A 2.5 ms FID becomes 2500.0 under fid_mus; LCP is scaled the same way, while CLS is
        // unitless and passes through unchanged.
        val micro = value * 1000
        /** javascript passes data in ms, we need mus*/
        dispatch(LabelledValueEvent(name = "fid_mus", value = micro))
    }

    override fun onLCP(value: Double) {
        val micro = value * 1000
        /** javascript passes data in ms, we need mus*/
        dispatch(LabelledValueEvent(name = "lcp_mus", value = micro))
    }

    override fun onCls(value: Double) {
        dispatch(LabelledValueEvent(name = "cls", value = value))
    }

    private fun dispatch(event: LabelledValueEvent) {
        executor.execute {
            repository.recordEvent(traceId, event)
        }
    }
}
