/*
 * Declares one conversion per incident kind, and both give the same CrashMetadata shape.
 */
package com.instabug.commons.metadata

import com.instabug.anr.model.AnrIncident
import com.instabug.crash.models.CrashIncident
import com.instabug.crash.models.CrashMetadata

/** Describes a sent ANR or crash to the app. */
internal interface MetadataMapper {
    fun mapAnr(anr: AnrIncident): CrashMetadata
    fun mapCrash(crash: CrashIncident): CrashMetadata
}
