/*
 * Finds and creates the bg_anr folder inside a session directory and the trace-bl.txt and
 * trace-vld.txt files within it. The instance resolves the folder for the parent cache's current
 * session, while the companion helpers work on any session directory passed in. Lookups return
 * null when the folder or file is absent or listing fails, and only trace-bl.txt has a creation
 * helper.
 */
package com.instabug.bganr

import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import java.io.File
import java.io.FileFilter

internal class BgAnrFileCacheDirectory(
    private val parentDir: SessionCacheDirectory
) : FileCacheDirectory {

    /**
     * Returns the folder path even if it does not exist yet; null only when there is no current
     * session directory.
     */
    override fun getFileDirectory(): File? {
        return parentDir.currentSessionDirectory?.let { buildBgAnrDirectory(it) }
    }

    companion object BgAnrFiles {
        fun findBgAnrDirectory(sessionDir: File): File? {
            // listFiles gives null for a missing or unreadable directory, which passes through as
            // null; firstOrNull handles an empty listing.
            return sessionDir.listFiles(FileFilter(BgAnrFiles::isBgAnrDirectory))?.firstOrNull()
        }

        fun findTraceBlFile(sessionDir: File): File? {
            return findBgAnrDirectory(sessionDir)?.listFiles(FileFilter(BgAnrFiles::isTraceBlFile))?.firstOrNull()
        }

        fun findTraceVldFile(sessionDir: File): File? {
            return findBgAnrDirectory(sessionDir)?.listFiles(FileFilter(BgAnrFiles::isTraceVldFile))?.firstOrNull()
        }

        /**
         * Creates the folder and file only when missing, so repeated calls return the same file
         * without emptying it.
         */
        fun createTraceBlFile(sessionDir: File): File {
            val bgAnrFileDirectory = buildBgAnrDirectory(sessionDir)
            if (!bgAnrFileDirectory.exists()) {
                bgAnrFileDirectory.mkdirs()
            }
            val traceBlFile = File("${bgAnrFileDirectory.absolutePath}${File.separator}trace-bl.txt")
            if (!traceBlFile.exists()) {
                traceBlFile.createNewFile()
            }
            return traceBlFile
        }

        private fun buildBgAnrDirectory(sessionDir: File): File {
            return File("${sessionDir.absolutePath}${File.separator}bg_anr")
        }

        /**
         * Requires a directory named exactly bg_anr, so a plain file of that name is skipped; the
         * file checks below match by name alone.
         */
        private fun isBgAnrDirectory(file: File): Boolean {
            return file.isDirectory && file.name == "bg_anr"
        }

        private fun isTraceBlFile(file: File): Boolean {
            return file.name == "trace-bl.txt"
        }

        private fun isTraceVldFile(file: File): Boolean {
            return file.name == "trace-vld.txt"
        }
    }
}
