package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.core.eventbus.AutoScreenRecordingEventBus
import com.instabug.library.internal.video.ScreenRecordingServiceAction
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.InstabugSDKLogger

/**
 * An abstract Media projection capturing strategy, it defines a base strategy that handles the following:
 * - check if media projection is enabled
 * - pick the appropriate strategy
 * - stop the screen recording if one is active
 */
internal abstract class MediaProjectionCapturingStrategy : CapturingStrategy {

    override fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        InstabugSDKLogger.d("IBG-Core", "start capture screenshot Using MediaProjection")
        try {
            // A finishing activity returns without calling the callback on either path.
            if (activity.isFinishing) return
            // Active screen recording is stopped with trimming before capture so the projection is
            // free for the screenshot.
            stopRecordingIfActive()

            doCapture(activity, callback)
        } catch (t: Throwable) {
            InstabugSDKLogger.v("IBG-Core", "something went wrong while capturing screenshot Using MediaProjection")
            callback.onCapturingFailure(t)
        }
    }

    private fun stopRecordingIfActive() {
        if (SettingsManager.getInstance().isScreenCurrentlyRecorded) {
            AutoScreenRecordingEventBus.getInstance().post(
                ScreenRecordingServiceAction.CustomeActions.STOP_TRIM_KEEP
            )
        }
    }

    /**
     * Performs the actual capture of the given activity
     */
    abstract fun doCapture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback)

    /**
     * A singleton strategy factory that exposes behaviour to create MediaProjectionCapturing strategies
     */
    internal companion object StrategyFactory {
        private fun isMediaProjectionEnabled(): Boolean {
            return SettingsManager.getInstance().isScreenshotByMediaProjectionEnabled
        }

        /**
         * @param methodIndex: the requested method index, 0 or 1
         *
         * else it'll return null
         */
        private fun pickStrategy(methodIndex: Int): MediaProjectionCapturingStrategy? {
            // Indices other than 0 and 1 yield no strategy.
            return when (methodIndex) {
                0 -> {
                    PixelCopyCapturingStrategy
                }
                1 -> {
                    RxMediaProjectionCapturingStrategy
                }
                else -> {
                    null
                }
            }
        }

        fun create(method: Int): CapturingStrategy? {
            // Returns null whenever media projection is disabled, regardless of the method index.
            return if (isMediaProjectionEnabled()) {
                pickStrategy(method)
            } else {
                null
            }
        }
    }
}
