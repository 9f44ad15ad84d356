/*
 * Span-aware selection for the file store. A SpansDirectory exposes the running span's directory
 * and the closed ones. Selectors pick one or several of them, and SpansScope runs the bound
 * operations only when a spans directory is present. The other classes write serialized data or
 * create and delete whole directories.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.sessionreplay.monitoring.MonitoringDirectory
import org.json.JSONObject
import java.io.File

/** Data that is kept in the store as JSON; null when it can't be written. */
interface JsonSerializable {
    fun toJson(): JSONObject?
}

/** The directory of one span (one session's data), named by the span's id. */
open class SpanDirectory(parent: File, val spanId: String) : Directory(parent, spanId)

/** A directory of spans: the running span's directory and those of the spans before it. */
abstract class SpansDirectory(parent: File, name: String) : Directory(parent, name) {
    /** The directories there of the spans that don't run. */
    abstract fun listOldSpanDirectories(): List<SpanDirectory>

    /** The running span's directory (there or not); null when no span runs. */
    abstract fun findSessionDirectory(): SpanDirectory?
}

/** Builds the spans directory as seen from the span that runs now (none until one is set). */
internal interface SpansDirectoryFactory {
    operator fun invoke(): MonitoringDirectory?
    fun setCurrentSpanId(spanId: String?)
}

/** Picks the one span directory that operations run on: the running span's. */
open class SpanSelector {
    /**
     * The base selector already picks the running span, so CurrentSpanSelector differs from it
     * only by name.
     */
    open operator fun invoke(directory: SpansDirectory): SpanDirectory? = directory.findSessionDirectory()
}

/** The running span's directory. */
class CurrentSpanSelector : SpanSelector()

/** The directory there of the span with the given id, running or old. */
class MatchingIDSpanSelector(private val spanId: String) : SpanSelector() {
    /**
     * Searches the running span, then the closed ones, and the first id match wins. A running span
     * whose directory does not exist cannot match.
     */
    override fun invoke(directory: SpansDirectory): SpanDirectory? =
        AllSpansSelector()(directory).firstOrNull { it.spanId == spanId }
}

/** Picks the span directories that operations run on, one after another. */
fun interface OperationSelector {
    operator fun invoke(directory: SpansDirectory): List<SpanDirectory>
}

/** Every span directory there: the running span's and the old ones. */
class AllSpansSelector : OperationSelector {
    override fun invoke(directory: SpansDirectory): List<SpanDirectory> =
        listOfNotNull(directory.findSessionDirectory()?.takeIf(File::exists)) + directory.listOldSpanDirectories()
}

/** The directories of the spans that no longer run. */
class ClosedSpansSelector : OperationSelector {
    /**
     * Leaves out the running span, whichever it is.
     */
    override fun invoke(directory: SpansDirectory): List<SpanDirectory> = directory.listOldSpanDirectories()
}

/** The span directories there of the given sessions. */
class SessionsSelector(private val sessionIds: List<String>) : OperationSelector {
    /**
     * Example: ids [a, c] with spans a, b and c on disk give a and c, in the order
     * AllSpansSelector lists them; ids with no directory are ignored.
     */
    override fun invoke(directory: SpansDirectory): List<SpanDirectory> =
        AllSpansSelector()(directory).filter { it.spanId in sessionIds }
}

/** Writes the data, as JSON, to the selected file; nothing when the data can't be written. */
class WriteDataToFile<in T : Directory>(
    private val selector: FileSelector<T>,
    private val data: JsonSerializable
) : FileOperation<T, Unit> {
    override fun invoke(directory: T) {
        // When toJson returns null, the write is skipped and any existing file is left as it was.
        data.toJson()?.let { WriteJSONToFile(selector, it)(directory) }
    }
}

/** Creates the directory that it runs on; true when it was made. */
class CreateDirectoryOperation : FileOperation<Directory, Boolean> {
    /**
     * mkdirs also returns false when the directory already exists, not only when it fails.
     */
    override fun invoke(directory: Directory): Boolean = directory.mkdirs()
}

/** Deletes the directory that it runs on, with all it holds. */
open class DeleteOperation : FileOperation<Directory, Boolean> {
    /**
     * Recursive, so a non-empty directory is removed too; returns false if any file inside could
     * not be deleted.
     */
    override fun invoke(directory: Directory): Boolean = directory.deleteRecursively()
}

/** Deletes a whole directory of the store, run on its own. */
class DeleteDirectoryOperation : DeleteOperation() {
    /**
     * execute only names invoke, for callers that run the operation directly rather than through a
     * builder.
     */
    fun execute(directory: Directory): Boolean = invoke(directory)
}

/** Operations bound to the spans that a selector picks, run on a spans directory; null without one. */
class SpansScope<R>(private val run: (SpansDirectory) -> R) {
    /**
     * A null spans directory returns null without running anything.
     */
    fun execute(directory: SpansDirectory?): R? = directory?.let(run)
}
