/*
 * Finds feature files on disk: WatchedSessionCacheDirectory keeps one folder per session id and
 * deletes past sessions' folders only when every registered watcher agrees, changing its watcher
 * and consent sets only under the instance's lock.
 */
package com.instabug.commons.caching

import com.instabug.library.Instabug
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.storage.AttachmentManager
import java.io.File

/** A directory of a feature's files. */
interface FileCacheDirectory {
    fun getFileDirectory(): File?

    fun deleteFileDir() {
        getFileDirectory()?.deleteRecursively()
    }
}

/** A directory with one folder per session, named by the session's id. */
interface SessionCacheDirectory : WatchableSpansCacheDirectory {
    /** The running session's folder, created if missing; null while no session runs. */
    val currentSessionDirectory: File?

    /** The folders of the sessions that no longer run. */
    fun oldSessionDirectories(): List<File>
}

/**
 * Keeps one folder per session under files/instabug/<name>. The folders of past sessions stay
 * until every registered watcher has consented to their cleansing; then they are deleted and the
 * consents start over.
 */
class WatchedSessionCacheDirectory(private val name: String) : SessionCacheDirectory {
    private val watchers = mutableSetOf<Int>()
    private val consents = mutableSetOf<Int>()

    private val root: File?
        get() = Instabug.getApplicationContext()?.let(AttachmentManager::getAttachmentInternalDirectory)?.let { File(it, name) }

    /**
     * Worked out again and created with mkdirs on each read; null without an application context
     * or a running session.
     */
    override val currentSessionDirectory: File?
        get() = InstabugCore.getRunningSession()?.let { session -> root?.let { File(it, session.id) } }?.also { it.mkdirs() }

    override fun oldSessionDirectories(): List<File> {
        val running = InstabugCore.getRunningSession()?.id
        // With no running session every folder counts as old; a missing root gives an empty list.
        return root?.listFiles { file -> file.isDirectory && file.name != running }?.toList().orEmpty()
    }

    @Synchronized
    override fun addWatcher(watcherId: Int) {
        watchers += watcherId
    }

    @Synchronized
    override fun removeWatcher(watcherId: Int) {
        watchers -= watcherId
        // Dropping a watcher deletes nothing by itself; deletion waits for the next consent.
        consents -= watcherId
    }

    @Synchronized
    override fun consentOnCleansing(watcherId: Int) {
        consents += watcherId
        // With watchers {1, 2}, consent from 1 waits, and consent from 2 deletes the old folders
        // and clears the consents; with no watchers any consent deletes at once.
        if (!consents.containsAll(watchers)) return
        oldSessionDirectories().forEach { it.deleteRecursively() }
        consents.clear()
    }
}
