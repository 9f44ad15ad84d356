/*
 * Declares the early crash cache operations, each run through the OperationExecutor it is given.
 * save takes a Long id while the others take String ids, and load and loadMostRecent may return
 * null.
 */
package com.instabug.early_crash.caching

import com.instabug.early_crash.threading.OperationExecutor
import org.json.JSONObject

/** The store of early crashes, each a JSON object under its id, run through the given executor. */
interface CacheHandler {
    fun clear(execMode: OperationExecutor)
    fun listIds(execMode: OperationExecutor): List<String>
    fun delete(id: String, execMode: OperationExecutor)
    fun save(id: Long, crashJson: JSONObject, execMode: OperationExecutor)
    fun load(id: String, execMode: OperationExecutor): JSONObject?
    fun loadMostRecent(execMode: OperationExecutor): Pair<String, JSONObject>?
    fun trimToLimit(limit: Int, execMode: OperationExecutor)
}
