/*
 * Gives events a common timestamp and active flag so they can be handled alike.
 */
package com.instabug.apm.webview.webview_trace.model.event

/** An event tied to a UI trace (its id in [timestamp]); an active one starts a WebView trace. */
internal interface Timestamped {
    val timestamp: Long
    val active: Boolean
}
