/*
 * Sends a single request through SdkManager after an optional wait, without retrying, and reports
 * the result to onSuccess or onError.
 */
package com.belmefen.sdk.internal.tasks

import android.util.Log
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.device.BaseRequest
import com.belmefen.sdk.internal.notification.BuildUtils
import com.belmefen.sdk.internal.notification.SdkManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.delay
import kotlin.coroutines.coroutineContext

internal class RunTaskCoroutine(
    private val task: BaseRequest,
    private val delayMillis: Long,
    private val onSuccess: SuspendCallback<Any?>?,
    private val onError: ErrorCallback?
) {
    companion object {
        const val TAG = "Marigold"
    }
    suspend fun run() {
        if (BuildUtils.DEBUG) Log.d(
            TAG, "Running Coroutine: ${coroutineContext[CoroutineName]}   Runnable: ${task::class.simpleName}")
        // delayMillis is multiplied by 1000, so it acts as seconds: a value of 5 waits 5000 ms,
        // and zero or less skips the wait.
        if (this.delayMillis > 0) delay(this.delayMillis * 1000)
        val result = SdkManager.create().sendRequest(this.task)
        if (BuildUtils.DEBUG) Log.d(
            TAG, "Running Coroutine: ${coroutineContext[CoroutineName]}   Result: ${result}")
        if (result.isSuccess) onSuccess?.invoke(result.getOrNull())
        // A failure reaches onError only when a callback was supplied, and it is passed on as an
        // HttpError.
        result.exceptionOrNull()?.let { error ->
            onError?.onError(error as HttpError)
        }
    }
}
