package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.internal.device.BaseRequest

// Executes the request and returns its result.
class NotificationCheckLambda(private val sender: BaseRequest) {
    /**
     * Returns whatever execute returns.
     */
    suspend operator fun invoke() = sender.execute()
}
