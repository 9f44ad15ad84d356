/*
 * Declares submit for this package's screenshot Request, along with RequestArgs, which bundles the
 * activity, the capture method and the listener that gets the result.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.screenshot.ScreenshotCaptor

/** Runs screenshot requests. */
internal interface RequestExecutor {
    fun submit(request: Request)
}

/** What a screenshot request is made of: the activity, the MediaProjection method (0 or 1) and who hears the result. */
internal class RequestArgs(
    val activity: Activity,
    val captureMethod: Int,
    val listener: ScreenshotCaptor.CapturingCallback
)
