/*
 * Receives a page's web vitals, with one callback per metric as each is reported.
 */
package com.instabug.apm.webview.vital

/** The page's web vitals as they are reported: CLS, FID and LCP (milliseconds). */
interface WebVitalsListener {
    fun onCls(value: Double)
    fun onFid(value: Double)
    fun onLCP(value: Double)
}
