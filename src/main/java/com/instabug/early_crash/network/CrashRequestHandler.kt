/*
 * Uploads one cached early crash report and hands back the follow-up work as a Runnable instead of
 * running it. upload first checks the rate-limit setting, and if it is limited returns a task that
 * only deletes the cached crash and logs. Otherwise doRequest sends the request, and
 * RequestCallback fills a future with a Runnable that handles success or failure through this
 * handler. The caller must run the returned Runnable for any cache or settings change to happen.
 */
package com.instabug.early_crash.network

import com.instabug.commons.logging.getOrReportError
import com.instabug.commons.logging.logVerbose
import com.instabug.crash.settings.CrashRateLimitSettings
import com.instabug.early_crash.caching.CacheHandler
import com.instabug.early_crash.threading.OperationExecutor
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.factory.ParameterizedFactory
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.networkv2.RateLimitedException
import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.networkv2.request.Request
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.TimeUtils
import com.instabug.library.util.threading.SimpleCompletableFuture
import org.json.JSONObject
import java.util.concurrent.Future

/**
 * Holds no mutable state of its own: request timing and limit state live in crashSettings, and
 * cached crashes in cacheHandler.
 */
class CrashRequestHandler(
    private val cacheHandler: CacheHandler,
    private val requestFactory: ParameterizedFactory<JSONObject, Request?>,
    private val networkManager: NetworkManager,
    private val crashSettings: CrashRateLimitSettings
) : CrashUploader<Runnable?> {

    /**
     * Returns null when anything inside throws, after reporting the error through
     * getOrReportError; otherwise returns a Runnable, which may be a no-op.
     */
    override fun upload(
        id: String,
        jsonObject: JSONObject,
        cacheExecMode: OperationExecutor,
        function: ((RequestResponse?) -> Unit)?
    ): Runnable? = runCatching {
        if (crashSettings.isRateLimited) {
            // When rate limited, the crash is not sent but is still deleted once the returned task
            // runs, so it is dropped rather than kept for a later retry.
            return@runCatching Runnable { onRateLimited(id, cacheExecMode) }
        }

        // doRequest completes the future before it returns, so get() here has a value ready.
        doRequest(id, jsonObject, cacheExecMode, function).get()
    }.getOrReportError(null, "Error while syncing early crashes", true)

    private fun doRequest(
        id: String,
        jsonObject: JSONObject,
        cacheExecMode: OperationExecutor,
        function: ((RequestResponse?) -> Unit)?
    ): Future<Runnable> {
        // Completed either by RequestCallback when the request reports back or by the no-op
        // fallback below.
        val future = SimpleCompletableFuture<Runnable>()
        // A null request from the factory skips the network call and the start timestamp, leaving
        // the future to the fallback.
        requestFactory.create(jsonObject)?.let { request ->
            crashSettings.setLastRequestStartedAt(TimeUtils.currentTimeMillis())
            // Passes this handler and the caller's function so outcomes are routed back through
            // handleRequestSuccess or handleRequestError.
            networkManager.doRequestOnSameThread(
                1,
                request,
                true,
                RequestCallback(future, this, id, cacheExecMode, function)
            )
        }

        // No request was made or no callback completed it: hand back a no-op
        if (!future.isDone) {
            future.complete(Runnable {})
        }

        return future
    }

    /**
     * The delete uses the OperationExecutor the caller passed, so it follows the caller's chosen
     * cache mode.
     */
    private fun onRateLimited(id: String, executor: OperationExecutor) {
        cacheHandler.delete(id, executor)
        val logMsg = String.format(
            "You've reached the maximum number of requests in %s. " +
                    "You can read more about our rate limiting policy at this link: " +
                    "https://docs.instabug.com/docs/rate-limits",
            "Crashes"
        )
        InstabugSDKLogger.d("IBG-CR", logMsg)
    }

    private fun applyRateLimit(id: String, executor: OperationExecutor, e: RateLimitedException) {
        // Stores the period from the exception so later upload calls see isRateLimited and skip
        // the network.
        crashSettings.setLimitedUntil(e.period)
        onRateLimited(id, executor)
    }

    private fun handleRequestSuccess(
        id: String,
        response: RequestResponse?,
        executor: OperationExecutor
    ) {
        cacheHandler.delete(id, executor)
        // Zero clears the started-at marker once a request has finished successfully.
        crashSettings.setLastRequestStartedAt(0)
        logVerbose("reporting EarlyCrash request Succeeded, Response code: ${response?.responseCode}")
        crashSettings.setLastRequestCompletedAt(TimeUtils.currentTimeMillis())
    }


    private fun handleRequestError(id: String, e: Throwable?, executor: OperationExecutor) {
        // Only a rate-limit error deletes the cached crash; any other failure is reported and the
        // crash stays cached for a later sync.
        if (e is RateLimitedException) {
            applyRateLimit(id, executor, e)
        } else {
            IBGDiagnostics.reportNonFatalAndLog(
                e,
                "Reporting early crash got an error ${e?.message}",
                "IBG-CR"
            )
        }
    }

    /**
     * Neither the handler methods nor the caller's function run inside these callbacks; each
     * outcome is wrapped in a Runnable placed into the future and runs only when the caller runs
     * it.
     */
    class RequestCallback(
        private val future: SimpleCompletableFuture<Runnable>,
        private val handler: CrashRequestHandler,
        private val id: String,
        private val cacheExecMode: OperationExecutor,
        private val function: ((RequestResponse?) -> Unit)?
    ) : Request.Callbacks<RequestResponse, Throwable> {

        override fun onFailed(error: Throwable?) = completeFailure(error)

        override fun onSucceeded(response: RequestResponse?) = completeSuccess(response)

        fun completeSuccess(response: RequestResponse?) {
            future.complete(Runnable {
                deliverResponse(handler, id, response, cacheExecMode, function)
            })
        }


        fun completeFailure(e: Throwable?) {
            future.complete(Runnable {
                deliverFailure(handler, id, e, cacheExecMode)
            })
        }

        private fun deliverResponse(
            handler: CrashRequestHandler,
            id: String,
            response: RequestResponse?,
            cacheExecMode: OperationExecutor,
            function: ((RequestResponse?) -> Unit)?
        ) {
            handler.handleRequestSuccess(id, response, cacheExecMode)
            // The caller's function runs only on success, after the cache entry is deleted and the
            // timestamps are updated.
            function?.invoke(response)
        }

        private fun deliverFailure(
            handler: CrashRequestHandler,
            id: String,
            e: Throwable?,
            cacheExecMode: OperationExecutor
        ) {
            handler.handleRequestError(id, e, cacheExecMode)
        }
    }
}
