/*
 * Records one UI trace per activity instance from lifecycle callbacks and stores it in a
 * UiTraceRepository under a key built from the activity name and its hashCode. Pre-create saves
 * the last interaction time, create stores a creation time, resume adds a trace, and pause ends
 * the trace stored under the same key. Each callback posts its work to the executor inside
 * runCatching and logs failures instead of throwing. Activities matched by ViewUtils2.shouldIgnore
 * are skipped, and so is every activity while UI tracing is disabled. After
 * registerSessionObserver, a new session makes the repository call clearByFirstSync for the
 * running session's id.
 */
package com.instabug.apm.uitrace.handler

import android.app.Activity
import android.os.Bundle
import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.handler.session.SessionObserver
import com.instabug.apm.handler.session.SessionObserverRegistry
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.uitrace.activitycallbacks.ActivityCallbacks
import com.instabug.apm.uitrace.model.UiTraceInitParams
import com.instabug.apm.uitrace.repo.UiTraceRepository
import com.instabug.apm.uitrace.util.ActivityNameUtils
import com.instabug.apm.uitrace.util.UiTraceUtils
import com.instabug.apm.util.ApmLogs
import com.instabug.apm.util.device.DeviceStateProvider2
import com.instabug.apm.util.view.ViewUtils2
import com.instabug.library.model.common.Session
import java.util.concurrent.Executor

class NativeUiTraceHandler(
    private val executor: Executor,
    private val repo: UiTraceRepository,
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: APMLogger2,
    private val deviceStateProvider: DeviceStateProvider2
) : ActivityCallbacks, SessionObserver {

    // Traces are keyed per activity instance, not only per activity class.
    private fun buildScreenId(it: Activity) =
        ActivityNameUtils.getActivityName(it) + "-" + it.hashCode()

    /**
     * This is evaluated anew at each callback, so the configuration at the moment of each event
     * decides whether that event is recorded.
     */
    private fun isTrackable(it: Activity) =
        !ViewUtils2.shouldIgnore(it) && configurationProvider.isUiTracing

    private fun buildTrace(
        traceId: Long,
        timeStamp: EventTimeMetricCapture,
        activity: Activity
    ): UiTraceInitParams {
        // timeStampMicro and microTime are two separate fields of the capture, and they feed two
        // different trace fields below.
        val startTimeMicro = timeStamp.timeStampMicro
        val microTime = timeStamp.microTime
        val batteryLevel = deviceStateProvider.getBatteryLevel(activity)
        val isPowerSaveModeEnabled = deviceStateProvider.isPowerSaveModeEnabled(activity)
        val orientationData = deviceStateProvider.getScreenOrientation(activity)
        val activityName = ActivityNameUtils.getActivityName(activity)
        // The title may be null. It is turned into an empty string rather than passed on as null.
        val activityTitle = activity.title
        // timeStampMicros comes from timeStampMicro, while startTimeMicro comes from microTime.
        // This differs from the name-based handler, which uses one value for both.
        return UiTraceInitParams(
            traceId = traceId,
            timeStampMicros = startTimeMicro,
            startTimeMicro = microTime,
            batteryLevel = batteryLevel,
            isPowerSaveModeEnabled = isPowerSaveModeEnabled,
            screenOrientation = orientationData,
            name = activityName,
            screenTitle = if (activityTitle == null) {
                ""
            } else {
                activityTitle.toString()
            },
            false
        )
    }

    override fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {
        executor.execute {
            runCatching {
                // The key must match the one used in onActivityResumed. If getActivityName returns
                // "Main" and hashCode is 42, both callbacks use "Main-42". The end time is taken
                // from microTime, the same field that filled startTimeMicro.
                activity.takeIf(::isTrackable)?.let { activity ->
                    repo.endTrace(
                        traceId = buildScreenId(activity),
                        params = UiTraceUtils.uiTraceParams(
                            activity,
                            deviceStateProvider,
                            timeMetric.microTime
                        )
                    )?.let { trace ->
                        UiTraceUtils.logEndUiTrace(
                            logger,
                            ActivityNameUtils.getActivityName(activity),
                            trace
                        )
                    }
                }
            }.onFailure {
                // The activity name is computed again here, so the log message names the activity
                // even when the failure happened inside the repository call.
                ApmLogs.logError(
                    logger,
                    "error while handling ui trace for ${
                        ActivityNameUtils.getActivityName(
                            activity
                        )
                    } at onActivityPaused",
                    it
                )
            }
        }
    }

    override fun onActivityCreated(
        activity: Activity,
        bundle: Bundle?,
        timeMetric: EventTimeMetricCapture,
        lastInteractionTimeMicro: Long
    ) {
        executor.execute {
            runCatching {
                // The value stored is lastInteractionTimeMicro, not the create event's own time
                // metric.
                activity.takeIf(::isTrackable)?.let { activity ->
                    repo.addActivityCreationTime(
                        buildScreenId(activity),
                        lastInteractionTimeMicro
                    )
                }
            }.onFailure {
                ApmLogs.logError(
                    logger,
                    "error while handling ui trace for ${
                        ActivityNameUtils.getActivityName(
                            activity
                        )
                    } at onActivityCreated",
                    it
                )
            }
        }
    }

    override fun onActivityPreCreated(
        activity: Activity,
        bundle: Bundle?,
        timeMetric: EventTimeMetricCapture,
        lastInteractionTimeMicro: Long
    ) {
        executor.execute {
            runCatching {
                // Pre-create stores the last interaction time under the same per-instance key that
                // later callbacks for this activity use.
                activity.takeIf(::isTrackable)?.let { activity ->
                    repo.saveLastInteractionTime(
                        buildScreenId(activity),
                        lastInteractionTimeMicro
                    )
                }
            }.onFailure {
                ApmLogs.logError(
                    logger,
                    "error while handling ui trace for ${
                        ActivityNameUtils.getActivityName(
                            activity
                        )
                    } at onActivityPreCreated",
                    it
                )
            }
        }
    }

    override fun onActivityResumed(
        activity: Activity,
        timeMetric: EventTimeMetricCapture,
        traceId: Long
    ) {
        executor.execute {
            runCatching {
                // Every resume adds a trace under the instance's key with the given traceId. An
                // activity that is paused and then resumed again therefore gets a new trace for
                // each visit.
                activity.takeIf(::isTrackable)?.let { activity ->
                    repo.addTrace(
                        buildScreenId(activity),
                        buildTrace(traceId, timeMetric, activity)
                    )
                    // The log uses the plain activity name, without the hashCode suffix of the
                    // key.
                    UiTraceUtils.logNewUiTrace(logger, ActivityNameUtils.getActivityName(activity))
                }
            }.onFailure {
                ApmLogs.logError(
                    logger,
                    "error while handling ui trace for ${
                        ActivityNameUtils.getActivityName(
                            activity
                        )
                    } at onActivityResumed",
                    it
                )
            }
        }
    }

    override fun onNewSessionStarted(runningSession: Session, newSession: Session) {
        executor.execute {
            runCatching {
                // The repository is not touched when UI tracing is disabled.
                if (configurationProvider.isUiTracing) {
                    repo.clearByFirstSync(runningSession.id)
                }
            }.onFailure {
                ApmLogs.logError(logger, "error while handling native ui traces on new session start", it)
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
            ApmLogs.logError(logger, "error while unregistering native ui trace handler as SessionObserver", it)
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
            ApmLogs.logError(logger, "error while registering native ui trace handler as SessionObserver", it)
        }
    }
}
