/*
 * Represents the folder of cached crash records under a parent directory, naming each record's
 * file as its id plus .txt. The nested factory builds that folder from a context getter and a
 * root-directory getter.
 */
package com.instabug.early_crash.caching

import android.content.Context
import com.instabug.library.internal.filestore.Directory
import com.instabug.library.internal.filestore.DirectoryFactory
import com.instabug.library.util.extenstions.toDirectory
import java.io.File

/**
 * Class representing a [Directory] that stores cached crashes
 */
internal class CrashCacheDirectory(parent: Directory) : Directory(parent, "early_crashes") {
    /**
     * Gets a file by the passed [id]
     */
    fun getFile(id: String) = File(this, "$id.txt")

    class CrashCacheDirectoryFactory(
        private val ctxGetter: () -> Context?,
        private val rootDirGetter: (Context) -> File?
    ) : DirectoryFactory {
        override fun invoke(): CrashCacheDirectory? {
            // Returns null when either getter returns null, so callers must handle a missing
            // directory.
            return ctxGetter()?.let(rootDirGetter)
                ?.toDirectory()
                ?.let(::CrashCacheDirectory)
        }
    }
}
