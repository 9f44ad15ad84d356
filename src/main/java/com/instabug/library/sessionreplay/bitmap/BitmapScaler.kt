/*
 * Two screenshot steps: scale returns the bitmap to use, and compress writes a bitmap into a given
 * stream.
 */
package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap
import java.io.OutputStream

/** Scales a screenshot down for the replay. */
internal interface BitmapScaler {
    fun scale(bitmap: Bitmap): Bitmap
}

/** Writes a screenshot to a stream, compressed. */
internal interface BitmapCompression {
    fun compress(bitmap: Bitmap, outStream: OutputStream)
}
