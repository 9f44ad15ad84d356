/*
 * An ErrorCallback that only logs a warning carrying the error's localized message and returns
 * Unit, so the failure goes no further.
 */
package com.belmefen.sdk.internal.device

import android.util.Log
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.tasks.ErrorCallback

/** Logs a failure to read the push token. */
internal object TokenTaskHandler : ErrorCallback {
    override fun onError(error: HttpError) {
        Log.w("Marigold", "Unable to get the push token: ${error.localizedMessage}")
    }
}
