/*
 * Holds one captured screen frame and its metadata as a session replay log, and serializes the
 * metadata through srJsonRep without the bitmap. Instances come only from the nested builder,
 * which checks the required fields and fills defaults for the rest. populateFrom loads an existing
 * log into a builder so an altered copy can be built. The bitmap can be downscaled in place with a
 * BitmapScaler, or dropped with releaseScreenshot.
 */
package com.instabug.library.sessionreplay.model

import android.graphics.Bitmap
import com.instabug.library.sessionreplay.bitmap.BitmapScaler
import org.json.JSONObject

internal class ScreenshotLog private constructor(
    screenShotBitmap: Bitmap?,
    val screenshot: String,
    val screenshotIdentifier: String,
    val screenLongName: String,
    val isFlagSecure: Boolean,
    val orientation: String,
    override val timestamp: Long,
    val isPrivateScreen: Boolean,
    private var manuallyCaptured: Boolean
) : SrLog {

    var screenShotBitmap: Bitmap? = screenShotBitmap
        private set

    override val logType: String = "SCREENSHOT"

    override val srJsonRep: JSONObject
        get() = JSONObject().apply {
            put("timestamp", timestamp)
            put("log_type", logType)
            // The "screenshot_identifier" key gets the screenshot file name value, and
            // "screen_name" gets the short identifier.
            put("screenshot_identifier", screenshot)
            put("screen_name", screenshotIdentifier)
            put("screen_long_name", screenLongName)
            put("orientation", orientation)
            put("is_flag_secure", isFlagSecure)
            // The key is written only when the log was manually captured, so a missing key means
            // false.
            if (manuallyCaptured) put("manually_captured", manuallyCaptured)
        }

    internal fun releaseScreenshot() {
        screenShotBitmap = null
    }

    /**
     * A null bitmap stays null and the scaler is not called; otherwise the bitmap is replaced by
     * the scaler's result.
     */
    internal fun scaleScreenshot(scaler: BitmapScaler) {
        screenShotBitmap =
            screenShotBitmap?.run { scaler.scale(this) }
    }

    internal class ScreenshotLogBuilder {
        private var screenshotBitmap: Bitmap? = null
        private var screenName: String? = null
        private var orientation: String? = null
        private var timestamp: Long = 0
        private var flagSecure: Boolean = false
        private var privateScreen: Boolean = false
        private var screenshot: String? = null
        private var screenshotIdentifier: String? = null
        private var manuallyCaptured = false

        fun setScreenshot(screenshotBitmap: Bitmap?): ScreenshotLogBuilder {
            this.screenshotBitmap = screenshotBitmap
            return this
        }

        fun setOrientation(viewOrientation: String): ScreenshotLogBuilder {
            this.orientation = viewOrientation
            return this
        }

        fun setFlagSecure(flagSecure: Boolean): ScreenshotLogBuilder {
            this.flagSecure = flagSecure
            return this
        }

        fun setScreenName(screenName: String?): ScreenshotLogBuilder {
            this.screenName = screenName
            return this
        }

        fun setPrivateScreen(privateScreen: Boolean): ScreenshotLogBuilder {
            this.privateScreen = privateScreen
            return this
        }

        /**
         * A timestamp of 0 is the field's default, so it counts as never set.
         */
        private fun isValid(): Boolean =
            screenName != null && orientation != null && timestamp != 0L

        fun setTimestamp(timestamp: Long): ScreenshotLogBuilder {
            this.timestamp = timestamp
            return this
        }

        fun setManuallyCaptured(manuallyCaptured: Boolean): ScreenshotLogBuilder {
            this.manuallyCaptured = manuallyCaptured
            return this
        }

        /**
         * screenName is taken from the long name, so build derives the same short name again.
         * manuallyCaptured is not copied and keeps whatever the builder already holds.
         */
        fun populateFrom(origin: ScreenshotLog): ScreenshotLogBuilder {
            screenshotBitmap = origin.screenShotBitmap
            privateScreen = origin.isPrivateScreen
            timestamp = origin.timestamp
            screenName = origin.screenLongName
            orientation = origin.orientation
            screenshot = origin.screenshot
            screenshotIdentifier = origin.screenshotIdentifier
            flagSecure = origin.isFlagSecure
            return this
        }

        /**
         * Returns null unless screen name, orientation and timestamp are set. Missing values get
         * defaults: timestamp 1700 gives the file name "sr_1700.jpeg", and screen name
         * "com.app.Main" gives the identifier "Main". The orientation!! relies on isValid having
         * required it to be non-null.
         */
        fun build(): ScreenshotLog? {
            return if (isValid()) {
                ScreenshotLog(
                    screenshotBitmap,
                    screenshot ?: String.format("sr_%s.jpeg", timestamp),
                    screenshotIdentifier ?: screenName?.split(".")?.lastOrNull() ?: "NA",
                    screenName ?: "NA",
                    flagSecure,
                    orientation!!,
                    timestamp,
                    privateScreen,
                    manuallyCaptured
                )
            } else null
        }
    }
}
