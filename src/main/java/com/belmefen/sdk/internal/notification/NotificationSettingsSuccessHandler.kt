/*
 * Logs a successful notification settings check when BuildUtils.disabledFlag is set, ignoring the
 * result value; with the flag unset it does nothing.
 */
package com.belmefen.sdk.internal.notification

import android.util.Log
import com.belmefen.sdk.internal.tasks.SuspendCallback

object NotificationSettingsSuccessHandler : SuspendCallback<Any?>  { //success logging
    override suspend fun invoke(value: Any?) {
        if(BuildUtils.disabledFlag) {
            // initialises the SDK singleton if needed
            SdkManager.sharedInstance()
            Log.e("j1", "Notification Settings Check Success")
        }
    }
}
