/*
 * Fetches an image for a message view through the shared manager's image repository and marks the
 * view shown once the image is set.
 */
package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.internal.network.ImageLoadDetails

class ImageLoadTask(
    private val messageView: MessageView,
    private val imageUrl: String
) {
    suspend fun load() {
        // Creates the shared manager if there is none yet, before its repository is read below.
        if (SdkManager.sharedInstance == null) {
            SdkManager.sharedInstance = SdkManager()
        }

        messageView.thumbnail = SdkManager.sharedInstance!!._imageRepository.loadImage(
            ImageLoadDetails(
                imageUrl = imageUrl,
                defaultBitmap = messageView.placeholderBitmap
            )
        )
        // Set only after loading returns, with the placeholder bitmap as its fallback.
        messageView.isShown = true
    }
}
