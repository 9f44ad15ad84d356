/*
 * Runs as an SDK plugin that ignores most lifecycle calls. On wake, it turns OS exit-info records,
 * extracted against the diagnostics baseline, into calibration events. On a features-fetched core
 * event, it passes the raw response to the diagnostics configuration handler. The handler and the
 * reporter are looked up from DiagnosticsLocator at each use.
 */
package com.instabug.commons.diagnostics

import android.content.Context
import com.instabug.commons.OSExitInfoExtractor
import com.instabug.commons.SdkPlugin
import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.commons.diagnostics.di.DiagnosticsLocator
import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent
import com.instabug.commons.utils.DeviceVersionUtils
import com.instabug.library.Instabug
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

internal class DiagnosticsEventDispatcher : SdkPlugin {
    private val configHandler: ConfigurationsListener
        get() = DiagnosticsLocator.getConfigHandler()

    override fun sleep() {
        // ignored
    }

    override fun start(context: Context) {
        // ignored
    }

    override fun stop() {
        // ignored
    }

    override fun init(context: Context) {
        // ignored
    }

    override fun wake() {
        // No events are reported when the application context is null.
        Instabug.getApplicationContext()?.reportCalibrationEvents()
    }

    private fun Context.reportCalibrationEvents() {
        // Exit info based calibration is only reported on supported OS versions
        if (!DeviceVersionUtils.isAtLeastR()) return
        // Each exit record yields one event carrying its internal reason, and events are reported
        // in list order; an empty list reports nothing.
        OSExitInfoExtractor()
            .extract(this, DiagnosticsBaseline.baseline)
            .infoList
            .asSequence()
            .map { it.internalReason }
            .map { CalibrationDiagnosticEvent(it) }
            .forEach(DiagnosticsLocator.getReporter()::report)
    }

    override fun handleSdkCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        // Every other kind of core event is ignored.
        if (sdkCoreEvent is IBGSdkCoreEvent.FeaturesFetched) {
            configHandler.handleConfiguration(sdkCoreEvent.response)
        }
    }
}
