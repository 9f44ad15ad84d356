/*
 * Loads the web-vitals script into a WebView page and relays its CLS, FID and LCP values to a
 * stored listener through a JavaScript interface named IBGVitals. attachBridge registers that
 * interface and observeVitals stores the listener and runs the script. Both methods do nothing
 * when JavaScript is disabled or the OS is below Android O. Android exposes an added interface
 * only from the next page load, so attachBridge has to be called before the page loads for the
 * script's calls to arrive.
 */
package com.instabug.apm.webview.vital

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.instabug.library.util.DeviceStateProvider

@SuppressLint("JavascriptInterface")
internal class WebVitalsBridge : WebVitalsListener {
    /**
     * Only the listener from the latest observeVitals call receives values; while it is null,
     * values from the page are dropped.
     */
    private var listener: WebVitalsListener? = null

    fun observeVitals(webView: WebView, listener: WebVitalsListener) {
        if (!webView.settings.javaScriptEnabled || DeviceStateProvider.getOSVersion() < android.os.Build.VERSION_CODES.O) {
            return
        }

        this.listener = listener

        // language=JavaScript
        val script = """(function() {
    var script = document.createElement('script');
    script.src = 'https://unpkg.com/web-vitals/dist/web-vitals.iife.js';
    script.onload = function() {
        webVitals.onCLS(
            function(vital) {
                IBGVitals.onCls(vital.value);
            }, {
                reportAllChanges: true
            });
        webVitals.onFID(function(vital) {
            IBGVitals.onFid(vital.value);
        }, {
            reportAllChanges: true
        });
        webVitals.onLCP(function(vital) {
            IBGVitals.onLCP(vital.value);
        }, {
            reportAllChanges: true
        });
    };
    document.head.appendChild(script);
})();"""

        webView.evaluateJavascript(script, null)
    }

    @JavascriptInterface
    override fun onCls(d: Double) {
        listener?.onCls(d)
    }

    @JavascriptInterface
    override fun onFid(d: Double) {
        listener?.onFid(d)
    }

    @JavascriptInterface
    override fun onLCP(d: Double) {
        listener?.onLCP(d)
    }

    fun attachBridge(webView: WebView): Boolean {
        if (!webView.settings.javaScriptEnabled || DeviceStateProvider.getOSVersion() < android.os.Build.VERSION_CODES.O) {
            return false
        }

        // The name IBGVitals must match the global object that the injected script calls.
        webView.addJavascriptInterface(this, "IBGVitals")
        return true
    }

    companion object
}
