/*
 * Declares one upload of a cached crash by id and JSON, with cache work run through the given
 * executor and an optional response callback.
 */
package com.instabug.early_crash.network

import com.instabug.early_crash.threading.OperationExecutor
import com.instabug.library.networkv2.RequestResponse
import org.json.JSONObject

/** Uploads one cached crash; T is what the caller gets back (the deferred result, or a future). */
interface CrashUploader<T> {
    fun upload(
        id: String,
        jsonObject: JSONObject,
        cacheExecMode: OperationExecutor,
        function: ((RequestResponse?) -> Unit)?
    ): T
}
