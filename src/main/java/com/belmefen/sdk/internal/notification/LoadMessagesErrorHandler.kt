/*
 * Logs a failed in-app message load on activity start, with the error's localized message, only
 * when BuildUtils.disabledFlag is set.
 */
package com.belmefen.sdk.internal.notification

import android.util.Log
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.tasks.ErrorCallback

object LoadMessagesErrorHandler : ErrorCallback { //error logging
    override fun onError(errorMessage: HttpError) {
        if (BuildUtils.disabledFlag) {
            Log.e("j1", "Error loading messages on activity launch: ${errorMessage.localizedMessage}")
        }
    }
}
