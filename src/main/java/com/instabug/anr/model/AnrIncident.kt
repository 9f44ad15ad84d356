package com.instabug.anr.model

import com.instabug.commons.models.Incident
import com.instabug.library.model.State

/** An ANR report: its error (JSON text), the backend's token once sent, its type and state. */
class AnrIncident(
    var errorData: String? = null,
    var temporaryServerToken: String? = null,
    var state: State? = null,
) : Incident {
    override var type: Incident.Type = Incident.Type.ANR
}
