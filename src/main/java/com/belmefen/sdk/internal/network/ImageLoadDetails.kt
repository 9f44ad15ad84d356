/*
 * Holds an image URL, fallback bitmap and retry policy for ImageRepository.
 */
package com.belmefen.sdk.internal.network

import android.graphics.Bitmap

data class ImageLoadDetails(
    val imageUrl: String,
    val defaultBitmap: Bitmap?=null,
    val retriesUnlimited: Boolean=false
){
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var retryCount=0
}
