/*
 * Reusable file operations, each bound to a selector or a setting when built and run later on a
 * directory passed in. OperationScopeBuilder chains operations to run in order on one directory.
 * Its span helpers run the chain on each chosen span directory and return the first operation's
 * result. A null selection makes an operation do nothing.
 */
package com.instabug.library.internal.filestore

import org.json.JSONObject
import java.io.File

/** Creates the selected file (and its directory) if it is missing. */
class CreateNewFile<in T : Directory>(private val selector: FileSelector<T>) : FileOperation<T, Unit> {
    override fun invoke(directory: T) {
        // A null selection skips both steps; createNewFile leaves an existing file untouched.
        selector(directory)?.run {
            parentFile?.mkdirs()
            createNewFile()
        }
    }
}

/** Writes the JSON object to the selected file, as one line, replacing what it held. */
class WriteJSONToFile<in T : Directory>(
    private val selector: FileSelector<T>,
    private val json: JSONObject
) : FileOperation<T, Unit> {
    override fun invoke(directory: T) {
        // writeText overwrites the file, so afterwards it holds only this object, ended by a
        // newline.
        selector(directory)?.writeText(json.toString() + "\n")
    }
}

/** Reads each JSON line of the selected file into the aggregator; null when there is no such file. */
class ReadJSONFromFile<in T : Directory, R>(
    private val selector: FileSelector<T>,
    private val aggregator: DataAggregator<R>
) : FileOperation<T, R?> {
    override fun invoke(directory: T): R? {
        // A missing file or a null selection gives null before the aggregator is touched.
        val file = selector(directory)?.takeIf(File::exists) ?: return null
        // Blank lines are skipped; a line that is not valid JSON makes JSONObject throw a
        // JSONException out of invoke.
        file.readLines().filter(String::isNotBlank).forEach { aggregator.add(JSONObject(it)) }
        return aggregator.aggregate()
    }
}

/** Deletes the selected file; true when it was there and is gone. */
class DeleteFile<in T : Directory>(private val selector: FileSelector<T>) : FileOperation<T, Boolean> {
    override fun invoke(directory: T): Boolean = selector(directory)?.delete() ?: false
}

/** Deletes the oldest files of the directory until at most limit are left. */
class DeleteOldestFilesOnLimit<in T : Directory>(private val limit: Int) : FileOperation<T, Unit> {
    override fun invoke(directory: T) {
        val files = directory.listFiles()?.sortedBy(File::lastModified) ?: return
        // Example: 7 files with a limit of 5 deletes the 2 oldest. When there are fewer files than
        // the limit, none are deleted, because the count is clamped at 0.
        files.take((files.size - limit).coerceAtLeast(0)).forEach { it.delete() }
    }
}

/** Selects the most recently modified file of the directory. */
class MostRecentFileSelector<in T : Directory> : FileSelector<T> {
    /**
     * Null when the directory cannot be listed or is empty; among equal times, the first file
     * listed wins.
     */
    override fun invoke(directory: T): File? = directory.listFiles()?.maxByOrNull(File::lastModified)
}

/** Merges the JSON objects read into one; a later key replaces an earlier one. */
class JSONObjectAggregator : DataAggregator<JSONObject> {
    private var result: JSONObject? = null

    override fun add(item: JSONObject) {
        // The result is created on the first add, so aggregate stays null when nothing was read.
        val target = result ?: JSONObject().also { result = it }
        // Example: adding {a:1}, then {a:2, b:3}, gives {a:2, b:3}.
        item.keys().forEach { target.put(it, item.get(it)) }
    }

    override fun aggregate(): JSONObject? = result
}

/** Runs operations one after another on one directory. */
class OperationScopeBuilder<T : Directory, R>(private val first: FileOperation<T, R>) {
    /**
     * first is also kept apart from the list so that span runs can return its result.
     */
    private val operations = mutableListOf<FileOperation<T, *>>(first)

    fun continueWith(operation: FileOperation<T, *>): OperationScopeBuilder<T, R> = apply { operations.add(operation) }

    fun buildAndExecute(directory: T) {
        // Results are discarded here; the span helpers return the first operation's result.
        operations.forEach { it(directory) }
    }

    /** Runs the operations on the span directory that the selector picks: the first one's result, null when none. */
    fun onSpan(selector: SpanSelector) = SpansScope { spans -> selector(spans)?.let(::runOnSpan) }

    /** Runs the operations on each span directory that the selector picks: the first one's results. */
    fun onMultiSpans(selector: OperationSelector) = SpansScope { spans -> selector(spans).map(::runOnSpan) }

    /**
     * Runs first, then the remaining operations in order on the same directory, and returns only
     * first's value.
     */
    @Suppress("UNCHECKED_CAST") // a spans directory holds span directories of the kind that its operations take
    private fun runOnSpan(span: SpanDirectory): R = (span as T).let { directory ->
        first(directory).also { operations.drop(1).forEach { it(directory) } }
    }
}
