/*
 * A narrow view holding only the compression quality; SessionReplayConfigProvider extends it.
 */
package com.instabug.library.sessionreplay.configurations

/** How much the replay's screenshots are compressed: a quality of 0..1. */
interface ScreenshotConfigurations {
    val screenshotsCompressionQuality: Float
}
