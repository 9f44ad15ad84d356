/*
 * Adapts an app's MarigoldHandler to the task callbacks: success forwards the value and failure
 * forwards the HttpError.
 */
package com.belmefen.sdk

import com.belmefen.sdk.internal.tasks.ErrorCallback
import com.belmefen.sdk.internal.tasks.SuspendCallback

/** Hands a request's value to an app's handler (none for a request without one). */
internal class HandlerSuccessCallback<T>(private val handler: Marigold.MarigoldHandler<T>) : SuspendCallback<Any?> {
    override suspend fun invoke(value: Any?) {
        // A request with no result yields Unit, which is turned into null, so the handler is never
        // given Unit.
        @Suppress("UNCHECKED_CAST")
        handler.onSuccess(value.takeIf { it != Unit } as T?)
    }
}

/** Hands a request's error to an app's handler. */
internal class HandlerErrorCallback(private val handler: Marigold.MarigoldHandler<*>) : ErrorCallback {
    override fun onError(error: HttpError) = handler.onFailure(error)
}
