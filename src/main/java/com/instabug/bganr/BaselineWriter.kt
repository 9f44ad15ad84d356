/*
 * Writes the current time into the session's baseline file only while that file is empty, so later
 * calls never overwrite the first recorded time.
 */
package com.instabug.bganr

import com.instabug.library.util.TimeUtils
import java.io.File

/** Marks when a session was first awake: its bg_anr/trace-bl.txt holds that time, written once. */
internal object BaselineWriter {
    fun write(sessionDirectory: File) {
        val baseline = BgAnrFileCacheDirectory.createTraceBlFile(sessionDirectory)
        if (baseline.length() == 0L) baseline.writeText(TimeUtils.currentTimeMillis().toString())
    }
}
