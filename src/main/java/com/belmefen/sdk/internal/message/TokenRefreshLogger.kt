/*
 * A suspend callback that ignores its value, makes sure the SdkManager singleton exists and logs a
 * debug line on token refresh.
 */
package com.belmefen.sdk.internal.message

import android.util.Log
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.internal.tasks.SuspendCallback

internal object TokenRefreshLogger : SuspendCallback<Any?> {

    override suspend fun invoke(value: Any?) {
        if (SdkManager.instance == null) SdkManager.instance = SdkManager()
        Log.d("Marigold", "FCM Token Refreshed")
    }
}
