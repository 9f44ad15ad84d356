package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.internal.device.BaseRequest
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

// Queues a lazily started request on the SDK's channel, then awaits its result.
class AwaitSendLambda(private val sdk: SdkManager, private val sender: BaseRequest) {
    suspend operator fun invoke() : Any? {
        // LAZY keeps the request from running until the queue consumer starts it, so requests run
        // in queue order.
        val deferred = sdk.scope.async(start = CoroutineStart.LAZY) {
            NotificationCheckLambda(sender).invoke()
        }
        sdk.channel.send(deferred)
        // Suspends until the queued request completes; if nothing starts it, this never returns.
        return deferred.await()
    }
}
