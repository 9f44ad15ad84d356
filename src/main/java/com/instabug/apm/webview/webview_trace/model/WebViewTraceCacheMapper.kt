/*
 * Converts a WebView trace model into its cacheable form. It returns null unless the url, both
 * event captures and the full-screen flag are set, and it passes the vitals through the injected
 * mapper.
 */
package com.instabug.apm.webview.webview_trace.model

import com.instabug.library.map.Mapper

/**
 * Maps a complete [WebViewTraceModel] to a [WebViewCacheModel] for local caching.
 */
internal class WebViewTraceCacheMapper(
        private val vitalsJsonMapper: Mapper<Map<String, Double>?, String?>
) : Mapper<WebViewTraceModel, WebViewCacheModel?> {

    override fun map(from: WebViewTraceModel): WebViewCacheModel? {
        val url = from.url ?: return null
        val firstCapture = from.firstEventTimeCapture ?: return null
        val lastCapture = from.lastEventTimeCapture ?: return null
        val isFullScreen = from.isFullScreen ?: return null

        // Duration runs from the first capture to the last, and the cached start timestamp is the
        // first capture's timestamp.
        val totalDurationMicro = lastCapture.getDurationMicroStartingFrom(firstCapture)
        // The vitals may map to null without making the whole result null.
        val vitalsJson = vitalsJsonMapper.map(from.vitals)

        return WebViewCacheModel(
                url = url,
                startTimeStampMicro = firstCapture.timeStampMicro,
                durationMicro = totalDurationMicro,
                isFulScreen = isFullScreen,
                vitalsJsonObject = vitalsJson
        )
    }
}
