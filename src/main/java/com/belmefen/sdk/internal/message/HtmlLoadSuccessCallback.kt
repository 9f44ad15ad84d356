package com.belmefen.sdk.internal.message

import android.net.Uri
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.internal.tasks.SuspendCallback

internal class HtmlLoadSuccessCallback(
    private val activity: MessageActivity,
    private val uri: Uri
) : SuspendCallback<String> {

    /**
     * Only uri's host, not the full URL, serves as base for relative links.
     */
    override suspend fun invoke(value: String) {
        activity.runOnUiThread { activity.mWebView.loadDataWithBaseURL(uri.host, value, "text/html", "utf-8", null) }
    }
}
