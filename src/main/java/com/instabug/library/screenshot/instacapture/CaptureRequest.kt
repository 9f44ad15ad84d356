/*
 * Runs one screenshot request and delivers a bitmap with the selected views painted over. It
 * checks the activity and memory, then collects rects in the background while the strategy
 * captures. The strategy reports to a wrapping callback, which waits for the rects and paints them
 * before the caller is told; early exits and masking errors go to onCapturingFailure.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.widget.Toast
import com.instabug.library.R
import com.instabug.library.core.InstabugCore
import com.instabug.library.instacapture.ActivityReference
import com.instabug.library.internal.utils.memory.LowMemoryException
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.LocaleUtils
import com.instabug.library.util.memory.MemoryUtils
import java.util.concurrent.Future

internal class CaptureRequest(
    listener: ScreenshotCaptor.CapturingCallback,
    activity: ActivityReference,
    private val capturingStrategy: CapturingStrategy,
    private val hierarchyExtractor: HierarchyExtractor
) : Request {

    override val callback: ScreenshotCaptor.CapturingCallback = listener
    override val activityWrapper: ActivityReference = activity

    /**
     * Checks run in order: a released activity fails first, then low memory fails and shows a
     * toast. Capturing starts only when both checks pass.
     */
    override fun start() {
        val activity = activityWrapper.getActivity()

        if (activity == null) {
            callback.onCapturingFailure(
                Exception("Can't capture screenshot due to null activity")
            )
            return
        }

        if (handleLowMemory(activity, callback)) {
            return
        }

        InstabugSDKLogger.d("IBG-Core", "start capture screenshot")

        captureAndMask(activity)
    }

    /**
     * Returns true after reporting a LowMemoryException, which tells start to stop; false means
     * capturing may go on.
     */
    private fun handleLowMemory(activity: Activity, callback: ScreenshotCaptor.CapturingCallback): Boolean {
        return if (MemoryUtils.isLowMemory(activity)) {
            InstabugSDKLogger.e("IBG-Core", "Couldn't take initial screenshot due to low memory")

            callback.onCapturingFailure(
                LowMemoryException("Your activity is currently in low memory")
            )
            // Requests run on the IO pool, and a toast needs a looper: it is shown on the main thread.
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    LocaleUtils.getLocaleStringResource(
                        InstabugCore.getLocale(activity),
                        R.string.instabug_str_capturing_screenshot_error,
                        activity
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
            true
        } else {
            false
        }
    }

    private fun captureAndMask(activity: Activity) {
        // Extraction starts before capturing, so the hierarchy walk and the screenshot run at the
        // same time; the Future is read only once a bitmap arrives.
        val extractionRectsResult = hierarchyExtractor.extractRectsAsync(activity)
        capturingStrategy.capture(
            activity = activity,
            callback = createMaskingCallback(extractionRectsResult)
        )
    }

    private fun createMaskingCallback(
        maskingRects: Future<List<Rect>>
    ): ScreenshotCaptor.CapturingCallback {
        return object : ScreenshotCaptor.CapturingCallback {
            override fun onCapturingFailure(throwable: Throwable) {
                callback.onCapturingFailure(throwable)
            }

            override fun onCapturingSuccess(bitmap: Bitmap) {
                // get() blocks this callback's thread until the rects are ready. An exception from
                // it or from drawing is logged, then reported as a failure, so an unmasked bitmap
                // is never passed on.
                runCatching {
                    drawMasks(
                        bitmap,
                        maskingRects.get()
                    )
                }.onFailure {
                    InstabugSDKLogger.e("IBG-Core", "couldn't mask bitmap", it)
                }.onFailure {
                    callback.onCapturingFailure(it)
                }.onSuccess {
                    callback.onCapturingSuccess(it)
                }
            }
        }
    }

    private fun drawMasks(
        bitmap: Bitmap,
        rectsToDraw: List<Rect>
    ): Bitmap {
        // Draws in place on the captured bitmap, which must be mutable. A default Paint fills each
        // rect in opaque black, and an empty list returns the bitmap unchanged.
        val canvas = Canvas(bitmap)
        val paint = Paint()
        rectsToDraw.forEach { rect ->
            canvas.drawRect(rect, paint)
        }
        return bitmap
    }
}
