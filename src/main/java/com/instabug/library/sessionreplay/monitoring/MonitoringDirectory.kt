/*
 * Maps monitoring data onto an "sr-monitoring" directory with one subdirectory per session. The
 * factory builds a new instance on each invoke and excludes the id last given to setCurrentSpanId.
 * findSessionDirectory returns that session's directory, and listOldSpanDirectories returns every
 * other subdirectory.
 */
package com.instabug.library.sessionreplay.monitoring

import android.content.Context
import com.instabug.library.internal.filestore.Directory
import com.instabug.library.internal.filestore.SpansDirectory
import com.instabug.library.internal.filestore.SpansDirectoryFactory
import com.instabug.library.util.extenstions.formatLogMessage
import com.instabug.library.util.extenstions.getOrDefault
import com.instabug.library.util.extenstions.toDirectory
import java.io.File

internal class MonitoringDirectory(
    private val excludedDirName: String?,
    parent: Directory
) : SpansDirectory(parent, "sr-monitoring") {

    /**
     * A failure while listing is logged under IBG-SR and gives an empty list, and a null listing
     * also gives an empty list.
     */
    override fun listOldSpanDirectories(): List<SessionDirectory> = runCatching {
        listFiles { isOtherDirectory(it, this) }?.map {
            SessionDirectory(it.name, this)
        }.orEmpty()
    }.getOrDefault(
        emptyList(),
        formatLogMessage("[Monitoring] Error retrieving monitoring old spans directories"),
        tag = "IBG-SR"
    )

    /**
     * With a null excluded name, every subdirectory counts as other.
     */
    private fun isOtherDirectory(file: File, other: MonitoringDirectory) =
        file.isDirectory && file.name != other.excludedDirName

    override fun findSessionDirectory() = excludedDirName?.let {
        SessionDirectory(excludedDirName, this)
    }

    class MonitoringDirectoryFactory(
        private val contextGetter: () -> Context?,
        private val rootDirGetter: (Context) -> File?
    ) : SpansDirectoryFactory {

        /**
         * Call setCurrentSpanId before invoke, because the id is captured into each directory when
         * it is created.
         */
        private var currentSpanId: String? = null

        /**
         * Returns null when there is no context or the root directory getter gives null.
         */
        override fun invoke(): MonitoringDirectory? = contextGetter()?.run {
            rootDirGetter(this)?.toDirectory()?.let {
                MonitoringDirectory(
                    currentSpanId,
                    it
                )
            }
        }

        override fun setCurrentSpanId(spanId: String?) {
            this.currentSpanId = spanId
        }
    }
}
