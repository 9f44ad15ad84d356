/*
 * Takes a screenshot on the calling thread by subscribing an observer to what ScreenshotTaker
 * returns, then turns the observer's result into a success or failure callback.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Bitmap
import com.instabug.library.instacapture.screenshot.ScreenshotTaker
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.util.InstabugSDKLogger
import io.reactivexport.internal.observers.e
import java.util.NoSuchElementException

/**
 * A capturing screenshot strategy that leverages RxJava implementation to capture activities
 */
internal object RxCapturingStrategy : CapturingStrategy {
    override fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        runCatching {
            ScreenshotTaker.takeScreenshot(
                activity,
                CoreServiceLocator.getIgnoredViewsIds()
            )?.run {
                val observer = e<Bitmap>()
                subscribe(observer)
                // A null result is turned into a NoSuchElementException, so it takes the failure
                // path instead of being passed on as a bitmap.
                observer.a() ?: throw NoSuchElementException()
            }
        }.onFailure {
            InstabugSDKLogger.v("IBG-Core", "something went wrong while capturing screenshot using rxjava")
        }.onFailure {
            callback.onCapturingFailure(it)
        }.getOrNull()?.let {
            callback.onCapturingSuccess(it)
        }
    }
}
