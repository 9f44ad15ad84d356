/*
 * Stores crash records as JSON files named by id inside the crash cache directory, and serves
 * save, load, list, delete, trim and clear requests on them. Each call runs through the given
 * OperationExecutor: calls that return a value run blocking, and the rest run async. The directory
 * comes lazily from the factory and is cached in a shared field that every operation and per-id
 * selector reads. When the factory yields null, reads return null or empty and writes do nothing.
 */
package com.instabug.early_crash.caching

import com.instabug.early_crash.threading.OperationExecutor
import com.instabug.library.internal.filestore.CreateNewFile
import com.instabug.library.internal.filestore.DeleteFile
import com.instabug.library.internal.filestore.DeleteOldestFilesOnLimit
import com.instabug.library.internal.filestore.Directory
import com.instabug.library.internal.filestore.FileSelector
import com.instabug.library.internal.filestore.JSONObjectAggregator
import com.instabug.library.internal.filestore.MostRecentFileSelector
import com.instabug.library.internal.filestore.OperationScopeBuilder
import com.instabug.library.internal.filestore.ReadJSONFromFile
import com.instabug.library.internal.filestore.WriteJSONToFile
import com.instabug.library.util.extenstions.deleteRecursivelyDefensive
import com.instabug.library.util.extenstions.mkdirsDefensive
import com.instabug.library.util.extenstions.takeIfExists
import org.json.JSONObject

/**
 * Handles the caching of crash records using given [Directory]
 */
internal class EarlyCrashCache(
    private val directoryFactory: CrashCacheDirectory.CrashCacheDirectoryFactory
) : CacheHandler {

    /**
     * Stays null while the factory returns null, so the factory is asked again on each later call.
     */
    private var directory: CrashCacheDirectory? = null

    override fun clear(execMode: OperationExecutor) {
        // Removes the directory itself along with all records; a later save recreates it.
        execMode.executeAsync {
            (directory ?: directoryFactory().also { directory = it })
                ?.takeIfExists()
                ?.deleteRecursivelyDefensive()
        }
    }

    override fun listIds(execMode: OperationExecutor): List<String> {
        // An id is the file name minus its last .txt, e.g. 123.txt gives 123; a missing directory
        // yields an empty list.
        return execMode.executeBlocking {
            (directory ?: directoryFactory().also { directory = it })
                ?.takeIfExists()
                ?.listFiles()
                ?.map { it.name.substringBeforeLast(".txt") }
                ?: emptyList()
        }
    }

    override fun delete(id: String, execMode: OperationExecutor) {
        execMode.executeAsync {
            (directory ?: directoryFactory().also { directory = it })
                ?.takeIfExists()
                ?.let {
                    DeleteFile(buildSelector(id)).invoke(it)
                }
        }
    }

    override fun save(id: Long, crashJson: JSONObject, execMode: OperationExecutor) {
        execMode.executeAsync {
            // Only save skips the exists check, and it makes the directory first because the file
            // is created inside it.
            val directory = directory ?: directoryFactory().also { directory = it }

            directory?.let {
                if (!it.exists())
                    it.mkdirsDefensive()

                val selector = buildSelector(id.toString())
                // Creates the file, then writes the JSON into it; both steps resolve the same id
                // selector.
                OperationScopeBuilder(CreateNewFile(selector))
                    .continueWith(WriteJSONToFile(selector, crashJson))
                    .buildAndExecute(it)
            }
        }
    }

    override fun load(id: String, execMode: OperationExecutor): JSONObject? {
        return execMode.executeBlocking {
            (directory ?: directoryFactory().also { directory = it })
                ?.takeIfExists()
                ?.let {
                    ReadJSONFromFile(buildSelector(id), JSONObjectAggregator()).invoke(it)
                }
        }

    }

    override fun loadMostRecent(execMode: OperationExecutor): Pair<String, JSONObject>? {
        return execMode.executeBlocking {
            directory = directory ?: directoryFactory()
            directory?.takeIfExists()?.let { dir ->
                MostRecentFileSelector<Directory>().invoke(dir)?.let { file ->
                    val selector = FileSelector<Directory> { file }
                    val aggregator = JSONObjectAggregator()

                    // Returns the id and JSON as a pair, e.g. 42.txt gives "42"; if there is no
                    // file or the read returns null, the result is null.
                    ReadJSONFromFile(selector, aggregator).invoke(dir)?.let { json ->
                        return@executeBlocking file.name.substringBeforeLast(".txt") to json
                    }
                }
            }

            null
        }
    }

    override fun trimToLimit(limit: Int, execMode: OperationExecutor) {
        execMode.executeAsync {
            (directory ?: directoryFactory().also { directory = it })
                ?.takeIfExists()
                ?.let {
                    DeleteOldestFilesOnLimit<Directory>(limit).invoke(it)
                }
        }
    }

    /**
     * The file is resolved only when the selector runs, and it is null if the directory does not
     * exist at that moment.
     */
    private fun buildSelector(id: String) = FileSelector<CrashCacheDirectory> {
        directory = directory ?: directoryFactory()
        return@FileSelector directory?.takeIfExists()?.getFile(id)
    }
}
