/*
 * Decides whether a WebView counts as large by comparing its diagonal with a configured share of
 * the screen's diagonal, both computed by DisplaySizeCalculator with the same DisplayMetrics.
 * Metrics are fetched from the provider on every call, and any exception is reported to
 * diagnostics and returned as null, so callers get true, false or unknown.
 */
package com.instabug.apm.webview.webview_trace.util

import android.util.DisplayMetrics
import com.instabug.apm.di.DependencyProvider
import com.instabug.apm.util.DisplaySizeCalculator
import com.instabug.apm.webview.webview_trace.configuration.WebViewConfigurations
import com.instabug.library.diagnostics.IBGDiagnostics

internal class WebViewSizeResolver(
    private val screenDisplayMetricProvider: DependencyProvider<DisplayMetrics>,
    private val configurations: WebViewConfigurations,
) {

    /**
     * Determines whether the provided WebView size category should be treated as a large screen.
     */
    fun isLargeSize(width: Int, height: Int): Boolean? {
        val widthInch = width.toDouble()
        val heightInch = height.toDouble()
        return try {
            val metrics = screenDisplayMetricProvider.invoke()
            // Strictly greater: if the screen diagonal is 6 and partialViewPercentage is 0.5, a
            // WebView diagonal above 3 is large and exactly 3 is not.
            if (DisplaySizeCalculator.calculateDiagonal(widthInch, heightInch, metrics)
                > largeScreenThreshold(metrics)
            ) {
                true
            } else {
                false
            }
        } catch (e: Exception) {
            IBGDiagnostics.reportNonFatal(e, "failed to resolve WebView size category")
            null
        }
    }

    /** A WebView is large once its diagonal passes the configured share of the screen's. */
    private fun largeScreenThreshold(metrics: DisplayMetrics): Double =
        DisplaySizeCalculator.calculateDiagonal(metrics.widthPixels.toDouble(), metrics.heightPixels.toDouble(), metrics) *
            configurations.partialViewPercentage
}
