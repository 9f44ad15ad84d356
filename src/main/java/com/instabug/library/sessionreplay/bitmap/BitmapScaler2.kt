/*
 * Produces a resized copy of a bitmap, with filtering on, whose size comes from computeScaledSize.
 */
package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap

private const val DEFAULT_MIN_SIZE = 400

internal class BitmapScaler2(
    private val minSize: Int = DEFAULT_MIN_SIZE
) : BitmapScaler {

    override fun scale(bitmap: Bitmap): Bitmap {
        val newSize = computeScaledSize(bitmap.width, bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, newSize.first, newSize.second, true)
    }

    private fun computeScaledSize(width: Int, height: Int): Pair<Int, Int> {
        var newWidth = width * 0.25
        var newHeight = height * 0.25

        // When quartering leaves either side below minSize, both sides are scaled so that the
        // shorter one equals minSize. For example, 1080x2400 quarters to 270x600; 270 is under
        // 400, so the ratio 400/1080 gives 400x888. A bitmap whose shorter side is already under
        // minSize is enlarged.
        if (newWidth < minSize || newHeight < minSize) {
            val ratio = minSize.toDouble() / (if (width > height) height else width).toDouble()
            newWidth = width * ratio
            newHeight = height * ratio
        }

        return Pair(newWidth.toInt(), newHeight.toInt())
    }
}
