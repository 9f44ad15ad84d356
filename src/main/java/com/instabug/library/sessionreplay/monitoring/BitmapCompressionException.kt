package com.instabug.library.sessionreplay.monitoring

/** A screenshot could not be compressed (the cause, if there was one). */
class BitmapCompressionException(cause: Throwable?) : Exception("Bitmap compression failed", cause)
