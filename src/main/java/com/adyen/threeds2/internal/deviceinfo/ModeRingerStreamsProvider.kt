/*
 * Wraps the Application in a callable that yields a ModeRingerStreamsAffected device parameter on
 * demand.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ModeRingerStreamsAffected

/**
 * Provides [ModeRingerStreamsAffected].
 */
internal class ModeRingerStreamsProvider(private val application: Application) :
    () -> DeviceParameter {

    /**
     * Builds a fresh instance on every call rather than caching one.
     */
    override fun invoke(): DeviceParameter = ModeRingerStreamsAffected(application)
}
