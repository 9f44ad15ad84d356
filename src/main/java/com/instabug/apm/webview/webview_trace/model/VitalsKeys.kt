/*
 * Lists the web-vital keys; each call builds a fresh set.
 */
package com.instabug.apm.webview.webview_trace.model

internal object VitalsKeys {
    fun keys(): Set<String> = setOf("lcp_mus", "cls", "fid_mus")
}
