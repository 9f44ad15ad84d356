/*
 * Holds migration output: incidents, migrated session ids and migrated timestamps.
 */
package com.instabug.bganr

import com.instabug.anr.model.AnrIncident

data class MigrationResult(
    val incidents: List<AnrIncident>,
    val migratedSessions: List<String>,
    val migratedTimeStamps: List<Long>
)
