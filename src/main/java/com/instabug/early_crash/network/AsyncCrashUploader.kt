/*
 * Turns the synchronous uploader into one that returns immediately with a Future. The wrapped
 * uploader runs on the given executor.
 */
package com.instabug.early_crash.network

import com.instabug.early_crash.threading.OperationExecutor
import com.instabug.library.networkv2.RequestResponse
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import org.json.JSONObject

/**
 * A wrapper for a delegate CrashUploader that allows for uploading crashes on a separate thread.
 */
internal class AsyncCrashUploader(
    private val synchronousUploader: CrashUploader<Runnable?>,
    private val executor: ExecutorService
) : CrashUploader<Future<*>> {
    /**
     * The Future's value is the Runnable returned by the wrapped uploader, and this class never
     * runs it. Any exception the wrapped uploader throws is rethrown from Future.get as an
     * ExecutionException.
     */
    override fun upload(
        id: String,
        jsonObject: JSONObject,
        cacheExecMode: OperationExecutor,
        callback: ((RequestResponse?) -> Unit)?
    ): Future<*> = executor.submit( Callable {
        // A Callable is used instead of a Runnable so that the wrapped uploader's return value is
        // kept in the Future.
        createUploadTask(id, jsonObject, cacheExecMode, callback)
    })

    private fun createUploadTask(
        id: String,
        jsonObject: JSONObject,
        cacheExecMode: OperationExecutor,
        callback: ((RequestResponse?) -> Unit)?
    ): Runnable? = synchronousUploader.upload(id, jsonObject, cacheExecMode, callback)
}
