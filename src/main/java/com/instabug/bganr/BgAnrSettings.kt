package com.instabug.bganr

import com.instabug.library.internal.servicelocator.PrefKey

/** The background ANR switches. */
interface BgAnrSettings {
    /** The backend offers background ANRs (crashes.bg_anr). */
    var isAvailable: Boolean

    /** Background ANRs are reported. */
    fun isEnabled(): Boolean

    /** ANRs are reported from the OS's exit records instead of the detection thread. */
    fun isAnrAvailable(): Boolean

    /** The backend offers background ANRs to the company's account. */
    fun isCompanyEnabled(): Boolean = isAvailable

    /** The OS's exit records are read in the background: foreground ANRs come from them. */
    fun isBackgroundEnabled(): Boolean = isAnrAvailable()
}

/** Where the backend's availability of background ANRs is kept. */
internal fun availabilityPreferenceSpec() = PrefKey("bg_anr_available", false)
