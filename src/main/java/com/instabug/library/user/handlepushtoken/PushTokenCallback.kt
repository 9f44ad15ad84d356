/*
 * Request callback for sending a push notification token: a success logs the response code and
 * then runs the optional onSent action, while a failure only logs the error message.
 */
package com.instabug.library.user.handlepushtoken

import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.networkv2.request.Request
import com.instabug.library.util.InstabugSDKLogger

internal class PushTokenCallback(private val onSent: Runnable?) : Request.Callbacks<RequestResponse, Throwable> {

    override fun onSucceeded(response: RequestResponse?) {
        InstabugSDKLogger.v(
            "IBG-Core",
            "Push Notification Token Send successfully " + response!!.responseCode
        )
        onSent?.run()
    }

    override fun onFailed(error: Throwable?) {
        InstabugSDKLogger.e("IBG-Core", "Push Notification Token failed to send " + error!!.message)
    }
}
