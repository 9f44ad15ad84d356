/*
 * Turns request callbacks into a Future that yields a Runnable. A success or failure completes the
 * future with a task that runs the subclass's deferred handler, so whoever waits on the future
 * decides when to run it.
 */
package com.instabug.library.networkv2.request

import com.instabug.library.util.threading.SimpleCompletableFuture
import java.util.concurrent.Future

internal abstract class DeferredCallBack<T, K>(
    private val future: SimpleCompletableFuture<Runnable> = SimpleCompletableFuture(),
) : Request.Callbacks<T, K>,
    Future<Runnable> by future {
    final override fun onSucceeded(response: T) {
        future.complete(Runnable { deferredOnSucceeded(response) })
    }

    final override fun onFailed(error: K) {
        future.complete(Runnable { deferredOnFailed(error) })
    }

    abstract fun deferredOnSucceeded(response: T)

    abstract fun deferredOnFailed(error: K)

    /**
     * With the default no-op, this releases anyone waiting when neither callback has fired, and
     * the isDone check leaves an earlier result in place.
     */
    fun completeIfNotCompleted(runnable: Runnable = Runnable { }) {
        if (!isDone) {
            future.complete(runnable)
        }
    }
}
