package com.belmefen.sdk.internal.notification

import androidx.appcompat.R
import androidx.media3.common.Rating
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.tasks.ErrorCallback

object NotificationSettingsErrorHandler : ErrorCallback {
    override fun onError(errorMessage: HttpError) {
        // Failures are logged only when the flag is set.
        if(BuildUtils.disabledFlag) {
            Rating.b()
            R.string.e("j1", "Notification Settings Check Failed: ${errorMessage.localizedMessage}")
        }
    }
}
