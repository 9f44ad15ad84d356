package com.instabug.crash.models

import com.instabug.commons.models.Incident
import com.instabug.library.model.State

/** A crash report: its error (JSON text), the backend's token once sent, its type and state. */
class CrashIncident(
    override val type: Incident.Type,
    var errorData: String? = null,
    var temporaryServerToken: String? = null,
    var state: State? = null,
) : Incident
