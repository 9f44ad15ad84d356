/*
 * Drives the WebView of MessageActivity. Load errors other than 404 are shown through showError,
 * and each finished page becomes the share intent. Navigation stays in the WebView only for the
 * asset host and its subdomains; everything else goes to an external ACTION_VIEW activity. HTTP
 * auth challenges from the Pack base host are answered with credentials taken from the API key.
 */
package com.belmefen.sdk.internal.message

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belmefen.sdk.MessageActivity
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import com.belmefen.sdk.internal.network.Pack

/**
 * Simple [WebViewClient] used by the [MessageActivity]. Handles HTTP errors and authentication
 * requests and essential WebView "internal" actions (like sharing content).
 */
internal class MessageWebViewClient(private val activity: MessageActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        val uri = Uri.parse(url)
        val title = activity.title.toString()

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TITLE, title)
        shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString())

        // The intent is replaced after every finished page, so sharing always uses the last loaded
        // URL, titled with the activity title rather than the page title.
        activity.shareIntent = shareIntent
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        Log.w(MessageActivity.TAG, "Received Error: ${request.url}, ${error.errorCode} ${error.description}")
        // This overload also reports failed subresources, so any non-404 failure on the page shows
        // the error layout.
        if (error.errorCode != 404) activity.showError()
    }

    override fun onReceivedError(
        view: WebView, errorCode: Int, description: String,
        failingUrl: String
    ) {
        Log.w(MessageActivity.TAG, "Received Error: $failingUrl, $errorCode $description")
        if (errorCode != 404) activity.showError()
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        Log.w(MessageActivity.TAG, "Received HTTP Error: ${request.url}, ${errorResponse.reasonPhrase}")
        // HTTP errors on subresources are only logged; the error layout appears only for a
        // main-frame status other than 404.
        if (request.isForMainFrame && errorResponse.statusCode != 404) activity.showError()
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        webResourceRequest: WebResourceRequest
    ): Boolean {
        // Link messages compare against their own URL; every other message type compares against
        // Pack.baseUrl.
        val uriString = when (activity.message?.type) {
            "link_message" -> activity.message?.url ?: ""
            else -> Pack.baseUrl
        }
        val assetUri = Uri.parse(uriString)
        val navUri = webResourceRequest.url
        // For asset host h, a navigation host of h or of anything ending in ".h" counts as
        // internal, ignoring case; "xh" does not, because the dot is required. A missing host on
        // either side gives false.
        val isInternalUri =
            assetUri.host?.let { assetHost ->
                navUri.host?.let {
                    it.equals(assetHost, ignoreCase = true) ||
                        it.endsWith(".$assetHost", ignoreCase = true)
                }
            } ?: false
        // Returning false lets the WebView load internal URLs itself; a URL without a host is
        // never treated as internal.
        if (!TextUtils.isEmpty(navUri.host) && isInternalUri) {
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = navUri
        }
        // If no activity could be started, returning false falls back to loading the URL inside
        // the WebView.
        if (activity.startActivitySafely(intent)) {
            // A link message closes once its target has been handed to another app.
            if ("link_message" == activity.message?.type) activity.finish()
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The library hook runs before the default handling.
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }

    /**
     * Credentials are sent only when the host equals the host of Pack.baseUrl, ignoring case. Other hosts
     * fall back to the default handling, which cancels the request.
     */
    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        // If Pack.baseUrl has no host, the comparison fails and the default handling applies.
        if (host.equals(Uri.parse(Pack.baseUrl).host, ignoreCase = true)) {
            val credentials = Pack.apiClient().apiKey
            // The first 12 characters hold the user name, the rest the password.
            val (username, password) = if (credentials.length > 0) {
                Pair(credentials.substring(0, 12), credentials.substring(12))
            } else {
                Pair("", "")
            }
            handler.proceed(username, password)
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }
}
