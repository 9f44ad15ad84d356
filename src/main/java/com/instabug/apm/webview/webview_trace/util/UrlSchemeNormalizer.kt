package com.instabug.apm.webview.webview_trace.util

internal class UrlSchemeNormalizer : UrlNormalizer {

    override fun invoke(url: String?): String? = url?.let(::ensureScheme)

    private fun ensureScheme(url: String): String {
        val schemeRegex = Regex("^[a-z][a-z0-9+.-]*://.*", RegexOption.IGNORE_CASE)
        return if (url.matches(schemeRegex)) {
            url
        } else {
            "https://$url"
        }
    }

    companion object
}
