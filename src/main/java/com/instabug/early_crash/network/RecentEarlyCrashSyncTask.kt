/*
 * Uploads only the most recent cached early crash, within a bounded wait.
 */
package com.instabug.early_crash.network

import com.instabug.commons.logging.logError
import com.instabug.early_crash.caching.CacheHandler
import com.instabug.early_crash.threading.OperationExecutor
import com.instabug.library.diagnostics.IBGDiagnostics
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Takes the next pending early crash from the cache and uploads it,
 * waiting at most [timeoutSeconds] for the upload to finish.
 */
internal class RecentEarlyCrashSyncTask(
    private val cacheHandler: CacheHandler,
    private val uploader: CrashUploader<Runnable?>,
    private val executor: ExecutorService,
    private val timeoutSeconds: Long,
) : SyncTask {
    override fun invoke() {
        runCatching {
            // The caller blocks until the upload finishes or the timeout passes. On a timeout, get
            // throws but does not cancel the job, which keeps running on the executor.
            executor.submit(Runnable { uploadMostRecentCrash() }).get(timeoutSeconds, TimeUnit.SECONDS)
        }.onFailure {
            // Only an ExecutionException, which wraps a failure thrown inside the upload, is
            // reported as a non-fatal. Timeouts, interrupts and rejected submissions are only
            // logged.
            when (it) {
                is ExecutionException -> IBGDiagnostics.reportNonFatalAndLog(
                    it,
                    "Failed to sync most recent early crash",
                    "IBG-CR"
                )

                else -> logError("Failed to sync most recent early crash", it)
            }
        }
    }

    private fun uploadMostRecentCrash() {
        cacheHandler
            .loadMostRecent(OperationExecutor.syncExecutor)
            ?.run {
                // The pair gives the crash id and its JSON. The Runnable returned by upload is run
                // at once on this executor thread, so it also falls inside the timed wait.
                uploader.upload(first, second, OperationExecutor.syncExecutor, null)?.run()
            }
    }
}
