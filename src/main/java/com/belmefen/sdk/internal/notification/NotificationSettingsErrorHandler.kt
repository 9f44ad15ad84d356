/*
 * Logs a failed notification settings check with the error's localized message when
 * BuildUtils.disabledFlag is set, and otherwise does nothing.
 */
package com.belmefen.sdk.internal.notification

import android.util.Log
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.tasks.ErrorCallback

object NotificationSettingsErrorHandler : ErrorCallback {
    override fun onError(errorMessage: HttpError) {
        if(BuildUtils.disabledFlag) {
            Log.e("j1", "Notification Settings Check Failed: ${errorMessage.localizedMessage}")
        }
    }
}
