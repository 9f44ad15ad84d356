/*
 * Applies a fixed limit of 100 reports to the ANR cache through AnrCache.trimToLimit.
 */
package com.instabug.crash.utils

import com.instabug.anr.cache.AnrCache

object CrashUtils {
    private const val MAX_CACHED_REPORTS = 100

    /** Before an upload: the cache keeps only the newest reports. */
    @JvmStatic
    fun prepareUpload() = AnrCache.trimToLimit(MAX_CACHED_REPORTS)
}
