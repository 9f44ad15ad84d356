package com.instabug.library.logging.disklogs

import android.text.format.DateUtils
import com.instabug.library.internal.resolver.InstabugResolver
import com.instabug.library.util.FileUtils
import com.instabug.library.util.TimeUtils
import java.io.File

/**
 * Utility functions for Disk Logs module
 */
internal object DiskLogFiles {

    /**
     * Creates a physical file for Disk logs
     * @return new instance of [File] for disk logs. Null if [parentDir] is null or the file could not be created
     */
    @JvmStatic
    fun createLogFile(parentDir: File?): File? {
        parentDir ?: return null

        // The name is the current time in millis plus ".txt" (e.g. "<millis>.txt"), which
        // getFileTimestamp parses back.
        val logFile = File("${parentDir.absolutePath}/${TimeUtils.currentTimeMillis()}.txt")

        return when {
            // A file already named with the same millis is reused, because createNewFile would
            // return false for it.
            logFile.exists() -> logFile
            logFile.createNewFile() -> logFile
            else -> null
        }
    }

    /**
     * Deletes the oldest created file in [dir]
     */
    @JvmStatic
    fun deleteOldestLogFile(dir: File?) {
        // A null directory or a failed listing deletes nothing; otherwise the least recently
        // modified file is removed.
        dir?.listFiles()
            ?.toMutableList()
            ?.also { files ->
                FileUtils.sortByLastModifiedAsc(files)
            }
            ?.firstOrNull()
            ?.delete()
    }

    @JvmStatic
    fun isFileSizeAboveLimit(logFile: File?): Boolean {
        if (logFile == null) return false
        val config = InstabugResolver.getInstance().getConfig()
        // Falls back to 20000 bytes when no config is available.
        val limit = config?.fileSizeLimit ?: 20000L

        return FileUtils.getSize(logFile) >= limit
    }

    @JvmStatic
    fun isLogSizeAboveThreshold(logFile: File): Boolean {
        val config = InstabugResolver.getInstance().getConfig()
        val threshold = config?.logSizeThreshold ?: 5000L
        return FileUtils.getSize(logFile) >= threshold
    }

    // Log file names are their creation time in millis followed by ".txt"
    @JvmStatic
    fun getFileTimestamp(file: File?): Long {
        return try {
            file?.name
                ?.replace(".txt", "")
                ?.toLong() ?: -1L
        } catch (e: Exception) {
            -1L
        }
    }

    @JvmStatic
    fun getLatestLogFile(parentDir: File?): File? {
        parentDir ?: return null

        val logFile = parentDir.listFiles()
            ?.toMutableList()
            ?.also {
                FileUtils.sortByLastModifiedAsc(it)
            }
            ?.let { files -> files.getOrNull(files.newlyCreatedFileIndex()) }

        return when {
            // A null or unparsable file, or one not created today, makes a fresh file start
            // instead.
            logFile.isFileFromToday() -> logFile
            else -> createLogFile(parentDir)
        }
    }

    private fun MutableList<File>.newlyCreatedFileIndex() = lastIndex

    @JvmStatic
    fun File?.isFileFromToday(): Boolean {
        this ?: return false
        return DateUtils.isToday(getFileTimestamp(this))
    }
}
