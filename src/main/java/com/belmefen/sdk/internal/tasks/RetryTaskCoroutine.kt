/*
 * Sends a request through SdkManager and, while it keeps failing, retries after randomized and
 * growing delays until two minutes after the request was created. Each attempt reports to
 * onSuccess or onError. The task's retryDelayMillis is mutated as the base-delay state, so the
 * same BaseRequest carries its grown delay forward.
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

internal class RetryTaskCoroutine(
    private val task: BaseRequest,
    private val onSuccess: SuspendCallback<Any?>?,
    private val onError: ErrorCallback?
) {
    companion object {
        private const val TAG = "Marigold"
    }

    suspend fun run() {
        if (BuildUtils.DEBUG) Log.d(
            TAG, "Running Coroutine: ${coroutineContext[CoroutineName]}   Runnable: ${task::class.simpleName}"
        )
        var result = SdkManager.create().sendRequest(this.task)
        if (result.isSuccess) onSuccess?.invoke(result.getOrNull())
        result.exceptionOrNull()?.let { error ->
            onError?.onError(error as HttpError)
        }

        while (true) {
            val delayTime = getBackOffTime()
            // A return of -1 means the two-minute window has passed, so the loop ends even after a
            // failure.
            if (delayTime == -1L) break
            if (!result.isSuccess) {
                delay(delayTime)
            }
            // This check comes after getBackOffTime, so an immediate success still grows the base
            // delay once before the loop exits.
            if (result.isSuccess) break
            result = SdkManager.create().sendRequest(this.task)

            if (result.isSuccess) onSuccess?.invoke(result.getOrNull())
            result.exceptionOrNull()?.let { error ->
                onError?.onError(error as HttpError)
            }
        }
    }

    // Random delay between 0.5x and 1.5x of the current base delay; -1 once the retry window has passed.
    private fun getBackOffTime(): Long {
        val now = System.nanoTime()
        val backOffLimitTime = 1000 * 60 * 2    // stop retrying 2 minutes after the task was created
        // Nanoseconds are divided by 1,000,000 to get milliseconds before comparing with the
        // 120,000 ms limit.
        if ((now - this.task.createdAtNanos) / 1000000 > backOffLimitTime) {
            return -1
        }
        var backOffTime = this.task.retryDelayMillis.toDouble()
        // For a 2000 ms base, the span is 3000 - 1000 + 1 = 2001. A random fraction of that, plus
        // 1000, truncates to between 1000 and 3000 ms.
        backOffTime = Math.random() * (backOffTime * 1.5 - backOffTime * 0.5 + 1) + backOffTime * 0.5
        // Below 40 s the base grows by 1.5x; for example, 30000 becomes 45000. The next call then
        // sets it to 60000, which is the ceiling.
        if (this.task.retryDelayMillis < 1000 * 40) { // base delay is capped at 60 seconds
            this.task.retryDelayMillis = (this.task.retryDelayMillis * 1.5).toInt()
        } else {
            this.task.retryDelayMillis = 1000 * 60 // 60 seconds max delay
        }
        return backOffTime.toInt().toLong()
    }
}
