/*
 * Encodes a bitmap into a stream supplied by the caller, using JPEG unless another format is
 * passed. compress turns the configured compression fraction into the integer quality that
 * Bitmap.compress takes and hands off to compressBitmap. compressBitmap reports every failure as a
 * BitmapCompressionException.
 */
package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap
import com.instabug.library.sessionreplay.configurations.ScreenshotConfigurations
import com.instabug.library.sessionreplay.monitoring.BitmapCompressionException
import java.io.OutputStream

internal class BitmapCompressor(
    private val configurations: ScreenshotConfigurations,
    private val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
) : BitmapCompression {

    @Throws(BitmapCompressionException::class)
    override fun compress(bitmap: Bitmap, outStream: OutputStream) {
        // The fraction becomes a percentage and is truncated toward zero: 0.25 gives 25, and 0.257
        // also gives 25.
        val quality = (configurations.screenshotsCompressionQuality * 100).toInt()
        compressBitmap(bitmap, format, quality, outStream)
    }

    @Suppress("NestedBlockDepth")
    @Throws(BitmapCompressionException::class)
    private fun compressBitmap(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        stream: OutputStream
    ) {
        val isCompressed = try {
            // The recycled check short-circuits, so compress is never called on a recycled bitmap;
            // any throwable from compress is rethrown wrapped with its cause.
            !bitmap.isRecycled && bitmap.compress(format, quality, stream)
        } catch (th: Throwable) {
            throw BitmapCompressionException(th)
        }
        // A recycled bitmap or a failed compression is reported without a cause
        if (!isCompressed) {
            throw BitmapCompressionException(null)
        }
    }
}
