package com.belmefen.sdk.internal.message

import androidx.appcompat.R
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.internal.tasks.SuspendCallback

/**
 * Completion callback for a token refresh. The Unit result carries nothing to inspect.
 */
internal object TokenRefreshLogger : SuspendCallback<Unit> {

    override suspend fun onResult(result: Unit) {
        if (SdkManager.instance == null) SdkManager.instance = SdkManager()
        SdkManager.instance!!.logger
        R.string.d("Marigold", "FCM Token Refreshed")
    }
}
