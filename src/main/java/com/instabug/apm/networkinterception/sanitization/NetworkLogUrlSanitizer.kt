/*
 * Removes configured query parameters from the URLs of network logs that point at Instabug hosts.
 * Logs for other hosts pass through untouched.
 */
package com.instabug.apm.networkinterception.sanitization

import android.net.Uri
import com.instabug.apm.model.APMNetworkLog
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.diagnostics.IBGDiagnostics
import java.util.Locale

internal class NetworkLogUrlSanitizer(
    private val instabugDomains: Set<String>,
    private val sanitizationQueries: Set<String>
) : Sanitizer<APMNetworkLog> {

    override fun sanitize(item: APMNetworkLog): APMNetworkLog = sanitizeNetworkLog(item)

    fun sanitizeNetworkLog(item: APMNetworkLog): APMNetworkLog {
        // The log is changed in place and the same instance is returned. On a failure the error is
        // reported as non-fatal and the URL stays as it was.
        try {
            val uri = item.url?.let(Uri::parse)
            uri?.takeIf(::isInstabugHost)?.let {
                item.url = stripSanitizedQueryParams(it).toString()
            }
        } catch (e: Exception) {
            IBGDiagnostics.reportNonFatal(
                e,
                "failed to parse string to uri: ${item.url}"
            )
        }
        return item
    }

    /**
     * Compares hosts ignoring case; a URI without a host matches nothing.
     */
    private fun isInstabugHost(uri: Uri): Boolean =
        instabugDomains.any { uri.host.equals(it, ignoreCase = true) }

    /**
     * Names are matched ignoring case. A name repeated in the query keeps only its first value,
     * because getQueryParameter returns the first.
     */
    private fun stripSanitizedQueryParams(uri: Uri): Uri = uri.buildUpon().clearQuery().apply {
        val lowercaseQueries = sanitizationQueries.map { it.lowercase(Locale.ROOT) }
        uri.queryParameterNames.asSequence()
            .filterNot { name -> name.lowercase(Locale.ROOT) in lowercaseQueries }
            .forEach { name ->
                appendQueryParameter(
                    name,
                    uri.getQueryParameter(name)
                )
            }
    }.build()
}
