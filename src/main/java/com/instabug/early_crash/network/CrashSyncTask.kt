/*
 * Uploads every cached early crash on a background executor and passes metadata about each sent
 * crash to a callback. invoke only schedules the work: processCachedCrashes lists the cached ids,
 * and uploadCrash loads each one and runs the Runnable the uploader returns. As a result, cache
 * deletion and timestamp updates happen on the executor's thread.
 */
package com.instabug.early_crash.network

import com.instabug.commons.logging.logError
import com.instabug.commons.logging.runOrReportError
import com.instabug.crash.OnCrashSentCallback
import com.instabug.crash.models.CrashMetadata
import com.instabug.early_crash.caching.CacheHandler
import com.instabug.early_crash.threading.OperationExecutor
import com.instabug.library.map.Mapper
import com.instabug.library.networkv2.RequestResponse
import org.json.JSONObject
import java.util.concurrent.Executor

class CrashSyncTask(
    private val cacheHandler: CacheHandler,
    private val uploader: CrashUploader<Runnable?>,
    private val executor: Executor,
    private val metadataMapper: Mapper<Pair<JSONObject, RequestResponse?>, CrashMetadata?>,
    private val crashMetadataCallback: OnCrashSentCallback,
) : SyncTask {

    override fun invoke() {
        executor.execute {
            processCachedCrashes()
        }
    }

    private fun processCachedCrashes() {
        runCatching {
            // Ids are handled one at a time in list order; uploadCrash catches its own errors, so
            // one bad crash does not stop the rest.
            cacheHandler.listIds(OperationExecutor.asyncExecutor).forEach { id -> uploadCrash(id) }
        }.runOrReportError(
            "Something went wrong while retrieving crashes",
            true
        )
    }

    private fun uploadCrash(id: String) {
        runCatching {
            val crashJson = cacheHandler.load(id, OperationExecutor.asyncExecutor)
            if (crashJson != null) {
                // A null result from upload means it threw and was already reported; the safe call
                // then runs nothing.
                uploader.upload(id, crashJson, OperationExecutor.asyncExecutor) { response ->
                    notifyCrashSent(crashJson, response)
                }?.run()
            } else {
                logError("Something went wrong retrieving crash with id $id")
            }
        }.runOrReportError(
            "Something went wrong retrieving crash with id $id",
            true
        )
    }

    private fun notifyCrashSent(json: JSONObject, response: RequestResponse?) {
        // If the mapper returns null, no notification is sent for that crash.
        metadataMapper.map(json to response)?.let(crashMetadataCallback::onCrashSent)
    }
}
