/*
 * Gives every incident a type from one fixed set of five kinds.
 */
package com.instabug.commons.models

/** A reported incident: a crash, an ANR or a hang. */
interface Incident {
    enum class Type { FatalCrash, NonFatalCrash, ANR, BG_ANR, FatalHang }

    val type: Type
}
