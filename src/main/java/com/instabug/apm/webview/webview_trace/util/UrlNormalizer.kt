/*
 * Aliases a function from nullable String to nullable String, so null may go in and come out.
 */
package com.instabug.apm.webview.webview_trace.util

internal typealias UrlNormalizer = (String?) -> String?
