/*
 * Records UI traces for screens that callers report by name through onScreenChanged, not through
 * the activity lifecycle, and stores them in a UiTraceRepository keyed by that name. Each callback
 * runs its work on the executor inside runCatching, so any failure is logged and never reaches the
 * caller. currentScreenName holds the last traced screen: a screen change ends that screen's trace
 * and starts one for the new name, and a paused activity also ends it. The current activity
 * supplies only device state and the shouldIgnore check. New-session callbacks arrive only after
 * registerSessionObserver has been called.
 */
package com.instabug.apm.uitrace.handler

import android.app.Activity
import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.handler.session.SessionObserver
import com.instabug.apm.handler.session.SessionObserverRegistry
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.uitrace.activitycallbacks.ActivityCallbacks
import com.instabug.apm.uitrace.model.UiTraceInitParams
import com.instabug.apm.uitrace.repo.UiTraceRepository
import com.instabug.apm.uitrace.util.UiTraceUtils
import com.instabug.apm.util.ApmLogs
import com.instabug.apm.util.device.DeviceStateProvider2
import com.instabug.apm.util.view.ViewUtils2
import com.instabug.library.model.common.Session
import com.instabug.library.tracking.InstabugInternalTrackingDelegate
import java.util.concurrent.Executor

class CpUiTraceHandler(
    private val internalTrackingDelegate: InstabugInternalTrackingDelegate,
    private val executor: Executor,
    private val configurationProvider: ApmConfigurationProvider,
    private val repo: UiTraceRepository,
    private val logger: APMLogger2,
    private val deviceStateProvider: DeviceStateProvider2
) : ActivityCallbacks, SessionObserver {

    /**
     * Empty until the first traced screen arrives. It is read and written inside executor tasks.
     */
    private var currentScreenName = ""

    fun onScreenChanged(
        screenName: String?,
        microTime: Long,
        traceId: Long
    ) {
        executor.execute {
            runCatching {
                // A null name, a blank name or disabled UI tracing is ignored, and
                // currentScreenName keeps its old value.
                if (screenName != null && shouldTrace(screenName)) {
                    // The first screen only starts a trace; later screens end the current one first.
                    if (currentScreenName.isBlank()) {
                        startTrace(screenName, microTime, traceId)
                    } else {
                        restartTrace(screenName, microTime, traceId)
                    }
                    // This runs even when startTrace added nothing because the activity was null
                    // or ignored. The next change therefore still takes the restartTrace path.
                    currentScreenName = screenName
                }
            }.onFailure {
                ApmLogs.logError(
                    logger,
                    "Error while handling cp screen changed while starting ui trace for $screenName",
                    it
                )
            }
        }
    }

    /**
     * Blank names are never stored, so a blank currentScreenName in onScreenChanged can only mean
     * that no screen has been traced yet.
     */
    private fun shouldTrace(screenName: String): Boolean {
        return screenName.isNotBlank() && configurationProvider.isUiTracing
    }

    private fun buildTrace(
        traceId: Long,
        microTime: Long,
        activity: Activity,
        screenName: String
    ): UiTraceInitParams {
        val batteryLevel = deviceStateProvider.getBatteryLevel(activity)
        val isPowerSaveModeEnabled = deviceStateProvider.isPowerSaveModeEnabled(activity)
        val orientationData = deviceStateProvider.getScreenOrientation(activity)
        // Both the timestamp and the start time take the same microTime, and the screen name
        // serves as both name and title.
        return UiTraceInitParams(
            traceId = traceId,
            timeStampMicros = microTime,
            startTimeMicro = microTime,
            batteryLevel,
            isPowerSaveModeEnabled,
            orientationData,
            name = screenName,
            screenTitle = screenName,
            false
        )
    }

    private fun startTrace(screenName: String, microTime: Long, traceId: Long) {
        val activity = internalTrackingDelegate.currentActivity

        // The null case is only logged. It then falls through the ?. chain below, so no trace is
        // added.
        if (activity == null) {
            logger.logDebug("Can not trace the current screen because Activity is null")
        }

        // Activities rejected by ViewUtils2.shouldIgnore get no trace.
        activity?.takeUnless(ViewUtils2::shouldIgnore)?.let {
            repo.addTrace(screenName, buildTrace(traceId, microTime, it, screenName))
            UiTraceUtils.logNewUiTrace(logger, screenName)
        }
    }

    private fun endTrace(
        screenName: String,
        it: Activity,
        microTime: Long
    ) {
        // The trace is ended by screen name, the same key that startTrace used in addTrace, with
        // device state read from the given activity at microTime.
        val trace = repo.endTrace(
            traceId = screenName,
            params = UiTraceUtils.uiTraceParams(
                it,
                deviceStateProvider,
                microTime
            )
        )
        // A log line is written only when the repository returns an ended trace.
        if (trace != null) {
            UiTraceUtils.logEndUiTrace(logger, screenName, trace)
        }
    }

    override fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {
        executor.execute {
            runCatching {
                // Ends only the trace of the current screen, and only while tracing is enabled and
                // a screen has been recorded. The paused activity supplies end-time device state
                // but does not choose which trace ends.
                currentScreenName.takeIf(::shouldTrace)?.let { screenName ->
                    activity.takeUnless { activity -> ViewUtils2.shouldIgnore(activity) }
                        ?.let {
                            endTrace(
                                screenName,
                                it,
                                timeMetric.timeStampMicro
                            )
                        }
                }
            }.onFailure {
                ApmLogs.logError(logger, "error while handling cp ui trace $currentScreenName at onActivityPaused", it)
            }
        }
    }

    /**
     * End and start share microTime, so there is no gap. For example, screen A reported at 1000
     * and then B at 5000 gives A ending at 5000 and B starting at 5000.
     */
    private fun restartTrace(screenName: String, microTime: Long, traceId: Long) {
        stopTrace(microTime)
        startTrace(screenName, microTime, traceId)
    }

    private fun stopTrace(microTime: Long) {
        val activity = internalTrackingDelegate.currentActivity

        if (activity == null) {
            logger.logDebug("Can not stop tracing the current screen because Activity is null")
        }

        // currentScreenName still holds the previous screen here, because onScreenChanged updates
        // it only after restartTrace returns.
        activity?.takeUnless(ViewUtils2::shouldIgnore)?.let { endTrace(currentScreenName, it, microTime) }
    }

    override fun onNewSessionStarted(runningSession: Session, newSession: Session) {
        executor.execute {
            runCatching {
                // The repository is not touched when UI tracing is disabled.
                if (configurationProvider.isUiTracing) {
                    repo.clearByFirstSync(runningSession.id)
                }
            }.onFailure {
                ApmLogs.logError(logger, "error while handling cp ui traces on new session start", it)
            }
        }
    }

    /**
     * Runs on the caller's thread, not on the executor.
     */
    override fun unregisterSessionObserver() {
        runCatching {
            SessionObserverRegistry.unregister(this)
        }.onFailure {
            ApmLogs.logError(logger, "error while unregistering cp ui trace handler as SessionObserver", it)
        }
    }

    /**
     * Runs on the caller's thread. onNewSessionStarted is only delivered after this registration
     * succeeds.
     */
    override fun registerSessionObserver() {
        runCatching {
            SessionObserverRegistry.register(this)
        }.onFailure {
            ApmLogs.logError(logger, "error while registering cp ui trace handler as SessionObserver", it)
        }
    }
}
