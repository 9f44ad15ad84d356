package com.instabug.apm.networkinterception.utils

import com.instabug.apm.networkinterception.APMNetworkLogWrapper
import com.instabug.library.diagnostics.IBGDiagnostics
import java.net.URLConnection

/**
 * Injects the trace headers into the provided [connection] using the given [networkLogWrapper].
 *
 * @param connection The URLConnection to which the trace headers will be added.
 * @param networkLogWrapper The APMNetworkLogWrapper to obtain the injectable headers.
 */
internal fun injectTraceHeader(
    connection: URLConnection,
    networkLogWrapper: APMNetworkLogWrapper
) {
    try {
        // The existing "traceparent" value is passed so the wrapper can decide what to inject; a
        // null result adds nothing.
        networkLogWrapper.getInjectableHeader(connection.getRequestProperty("traceparent"))?.let { headers ->
            for ((key, value) in headers) {
                connection.addRequestProperty(key, value)
            }
        }
    } catch (throwable: Throwable) {
        // Any failure is reported as a non-fatal so the request itself still proceeds without
        // trace headers.
        IBGDiagnostics.reportNonFatal(
            throwable,
            "UrlConnection Error occurred while injecting \"IBG-TRACE-ID\""
        )
    }
}
