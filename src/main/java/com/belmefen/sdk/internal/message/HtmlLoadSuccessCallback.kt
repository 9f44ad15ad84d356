package com.belmefen.sdk.internal.message

import android.net.Uri
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.internal.tasks.SuspendCallback

internal class HtmlLoadSuccessCallback(
    private val activity: MessageActivity,
    private val uri: Uri
) : SuspendCallback<String> {

    /**
     * Only uri's scheme and host (with its port), not the full URL, serve as base for relative links.
     */
    override suspend fun invoke(value: String) {
        activity.runOnUiThread { activity.mWebView.loadDataWithBaseURL("${uri.scheme}://${uri.authority}/", value, "text/html", "utf-8", null) }
    }
}
