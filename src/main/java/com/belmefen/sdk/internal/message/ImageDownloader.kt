/*
 * Loads a notification image through the shared SdkManager image repository and returns null if
 * loading takes longer than 5000 ms.
 */
package com.belmefen.sdk.internal.message

import android.graphics.Bitmap
import android.util.Log
import com.belmefen.sdk.internal.network.ImageLoadDetails
import com.belmefen.sdk.internal.notification.SdkManager
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal class ImageDownloader(private val imageUrl: String?) {

    suspend fun run(): Bitmap? {
        return try {
            // Only the timeout is caught and logged with the URL; any other exception from
            // loadImage reaches the caller.
            withTimeout(5000L) {
                if (SdkManager.instance == null) SdkManager.instance = SdkManager()
                SdkManager.instance!!._imageRepository.loadImage(ImageLoadDetails(imageUrl = imageUrl.orEmpty()))
            }
        } catch (ex: TimeoutCancellationException) {
            Log.e("Marigold", "Timeout retrieving notification image with URL: $imageUrl")
            null
        }
    }
}
