/*
 * Picks and implements ways to capture an activity's screenshot, each reporting to a
 * ScreenshotCaptor.CapturingCallback. create asks MediaProjectionCapturingStrategy for a strategy
 * for the method and falls back to RxCapturingStrategy when it gets null. Of the two
 * MediaProjectionCapturingStrategy objects here, one captures with PixelCopyCapturer and the other
 * hands the work to RxCapturingStrategy.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Bitmap
import com.instabug.library.instacapture.screenshot.pixelcopy.PixelCopyCapturer
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.screenshot.ScreenshotCaptor
import io.reactivexport.internal.observers.e

/** A way to capture an activity's screenshot; the result goes to the callback. */
internal interface CapturingStrategy {
    fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback)

    companion object Factory {
        /** The MediaProjection strategy of the method when MediaProjection is enabled, else the RxJava capture. */
        fun create(method: Int): CapturingStrategy = MediaProjectionCapturingStrategy.create(method) ?: RxCapturingStrategy
    }
}

/** Captures through PixelCopy, waiting for its result. */
internal object PixelCopyCapturingStrategy : MediaProjectionCapturingStrategy() {
    override fun doCapture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        val observer = e<Bitmap>()
        // The capturer gets the ignored view ids from CoreServiceLocator; onCapturingSuccess runs
        // only when observer.a() returns a bitmap, and a null result throws NoSuchElementException
        // out of doCapture.
        PixelCopyCapturer.captureObservable(activity, CoreServiceLocator.getIgnoredViewsIds()).subscribe(observer)
        callback.onCapturingSuccess(observer.a() ?: throw NoSuchElementException())
    }
}

/** Captures through the RxJava screenshot taker. */
internal object RxMediaProjectionCapturingStrategy : MediaProjectionCapturingStrategy() {
    override fun doCapture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        RxCapturingStrategy.capture(activity, callback)
    }
}
