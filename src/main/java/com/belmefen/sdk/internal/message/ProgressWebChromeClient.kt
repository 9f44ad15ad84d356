package com.belmefen.sdk.internal.message

import android.animation.ObjectAnimator
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * Shows the loading progress of the [WebView] on the given [ProgressBar] and fades the bar out
 * once loading is complete.
 */
internal class ProgressWebChromeClient(private val progressBar: ProgressBar) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // The first report switches the bar to determinate mode.
        if (progressBar.isIndeterminate) progressBar.isIndeterminate = false
        progressBar.progress = newProgress
        // At 100 the bar fades to alpha 0 over 600 ms but keeps its visibility.
        if (newProgress == 100) {
            ObjectAnimator.ofFloat(progressBar, "alpha", 1F, 0F).apply {
                duration = 600L
                start()
            }
        }
    }
}
