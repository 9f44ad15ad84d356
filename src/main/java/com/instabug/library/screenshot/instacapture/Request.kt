package com.instabug.library.screenshot.instacapture

import com.instabug.library.instacapture.ActivityReference
import com.instabug.library.screenshot.ScreenshotCaptor

/**
 * A wrapper around a screenshot capturing request, exposing below fields
 * - The callback: to be executed when the screenshot gets captured
 * - The activity: that gets captured
 * - [start]: the dispatched request to start
 */
internal interface Request {
    val callback: ScreenshotCaptor.CapturingCallback
    val activityWrapper: ActivityReference
    fun start()

    companion object Factory {
        @JvmStatic
        fun create(args: RequestArgs): Request {
            val extractor = HierarchyExtractor.create()
            val weakref = ActivityReference(args.activity)
            val strategy = CapturingStrategy.create(args.captureMethod)
            return CaptureRequest(args.listener, weakref, strategy, extractor)
        }
    }
}
