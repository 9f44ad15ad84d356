package com.belmefen.sdk.internal.notification

import android.util.Log
import androidx.media3.common.Rating
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.tasks.ErrorCallback

object NotificationSettingsErrorHandler : ErrorCallback {
    override fun onError(errorMessage: HttpError) {
        // Failures are logged only when the flag is set.
        if(BuildUtils.disabledFlag) {
            Rating.b()
            Log.e("j1", "Notification Settings Check Failed: ${errorMessage.localizedMessage}")
        }
    }
}
