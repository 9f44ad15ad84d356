/*
 * Turns Activity lifecycle callbacks into work on `taskExecutor`. Each dispatch method wraps its
 * arguments in a small `Runnable`. When that task runs, it checks `shouldTrack` and then writes to
 * `nativeScreenLoadingRepo`: it records a phase under a fixed integer index, sets a timestamp, or
 * marks the screen paused or resumed-post-run. The nested task classes keep a reference to the
 * handler and reach its private repo, logger and `shouldTrack` directly. Each task catches and
 * logs every `Throwable`, so a repo failure never escapes into the executor.
 * `endScreenLoadingForClass` is the separate, synchronous route that closes a screen by its class.
 */
package com.instabug.apm.screenloading.handler

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.di.DependencyProvider
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.screenloading.repo.ScreenLoadingRepo
import com.instabug.apm.uitrace.activitycallbacks.ActivityCallbacks
import com.instabug.apm.uitrace.util.ActivityNameUtils
import com.instabug.apm.util.ApmLogs
import com.instabug.apm.util.view.ViewUtils2
import com.instabug.library.BuildFieldsProvider
import java.util.concurrent.Executor

internal class ScreenLoadingHandler2
/**
 * Constructor to initialize the handler with all dependencies.
 *
 * @param taskExecutor Executor that runs the screen loading callbacks.
 * @param mainThreadHandlerProvider Provider for the main-thread [android.os.Handler] used to
 *   post `onActivityResumed` side-effects on API < 29.
 * @param configurationProvider APM configuration gate — when `isScreenLoadingEnabled` returns
 *   false, every lifecycle callback short-circuits before touching the repo.
 * @param nativeScreenLoadingRepo Repository that records per-activity screen-loading state.
 * @param logger Logger used for error reporting.
 */ constructor(
    private val taskExecutor: Executor,
    private val mainThreadHandlerProvider: DependencyProvider<*>,
    private val configurationProvider: ApmConfigurationProvider,
    private val nativeScreenLoadingRepo: ScreenLoadingRepo,
    private val logger: APMLogger2,
) : ActivityCallbacks {
    // Queues a task that sets the pre-created timestamp and records phase 0. `savedInstanceState`
    // is accepted but not passed on. `shouldTrack` runs inside the task, so exclusion and the
    // enabled flag are read when the executor runs it, not at dispatch time.
    override fun dispatchPreCreated(activity: Activity, savedInstanceState: Bundle?, metric: EventTimeMetricCapture, activityClassName: Long) {
        taskExecutor.execute(
            PreCreatedTask("onActivityPreCreated", this, activity, activityClassName, metric),
        )
    }

    // Records phase 2 only. Unlike the pre-created and created paths, no timestamp setter is
    // called and no class-name value is taken.
    override fun dispatchPostCreated(activity: Activity, savedInstanceState: Bundle?, metric: EventTimeMetricCapture) {
        taskExecutor.execute(
            PostCreatedTask("onActivityPostCreated", this, activity, metric),
        )
    }

    // Sets the created timestamp and records phase 1. Worked example: suppose the callbacks arrive
    // in Android's pre/plain/post order for create, start and resume, and the executor runs tasks
    // in submission order. Then the repo receives phase indices 0, 1, 2, 3, 4, 5, 6, 7, 8 in
    // sequence.
    override fun dispatchCreated(activity: Activity, savedInstanceState: Bundle?, metric: EventTimeMetricCapture, activityClassName: Long) {
        taskExecutor.execute(
            CreatedTask("onActivityCreated", this, activity, activityClassName, metric),
        )
    }

    // Queues a task that records phase 3 for this activity.
    override fun dispatchPreStarted(activity: Activity, metric: EventTimeMetricCapture) {
        taskExecutor.execute(
            PreStartedTask("onActivityPreStarted", this, activity, metric),
        )
    }

    // Queues a task that records phase 5. The started callback itself uses 4.
    override fun dispatchPostStarted(activity: Activity, metric: EventTimeMetricCapture) {
        taskExecutor.execute(
            PostStartedTask("onActivityPostStarted", this, activity, metric),
        )
    }

    // Queues a task that records phase 4.
    override fun dispatchStarted(activity: Activity, metric: EventTimeMetricCapture) {
        taskExecutor.execute(
            StartedTask("onActivityStarted", this, activity, metric),
        )
    }

    // Queues a task that records phase 6.
    override fun dispatchPreResumed(activity: Activity, metric: EventTimeMetricCapture) {
        taskExecutor.execute(
            PreResumedTask("onActivityPreResumed", this, activity, metric),
        )
    }

    // Does two things. Below API 29 it also schedules the resumed-post-run capture, and on any API
    // level it queues phase 7. On API 29 and above nothing is posted, so this class never calls
    // `markResumedPostRun` there. The incoming `metric` goes only to the resumed task.
    override fun dispatchResumed(activity: Activity, metric: EventTimeMetricCapture, activityClassName: Long) {
        // On API < 29, post a fresh resumed-post-run capture to the front of the main thread queue.
        if (isPreAndroid10()) {
            // The provider is star-projected, so its result is cast to `Handler` before
            // `postAtFrontOfQueue` can be called.
            val mainHandler = mainThreadHandlerProvider.invoke() as Handler
            mainHandler.postAtFrontOfQueue {
                // The capture is created when the posted block runs on the main thread, not when
                // `dispatchResumed` was called. The recorded moment is therefore the point at
                // which the main looper reaches this message.
                dispatchResumedPostRun(activity, EventTimeMetricCapture())
            }
        }

        // Runs after the main-thread post is scheduled, not after it executes. The executor may
        // run this task before or after the post-run task is queued.
        taskExecutor.execute(
            ResumedTask("onActivityResumed", this, activity, metric),
        )
    }

    override fun dispatchPostResumed(activity: Activity, metric: EventTimeMetricCapture) {
        taskExecutor.execute(
            PostResumedTask("onActivityPostResumed", this, activity, metric),
        )
    }

    // The `metric` argument is dropped, because pausing is recorded without a timestamp.
    override fun dispatchPaused(activity: Activity, metric: EventTimeMetricCapture) {
        taskExecutor.execute(
            PausedTask("onActivityPaused", this, activity),
        )
    }

    // Called only from the block posted in `dispatchResumed`, so it runs on the main thread and
    // hands off to the executor like the other callbacks.
    private fun dispatchResumedPostRun(activity: Activity, metric: EventTimeMetricCapture) {
        taskExecutor.execute(
            ResumedPostRunTask("onActivityResumedPostRun", this, activity, metric),
        )
    }

    /**
     * Ends screen loading for the given Native activity class, logging when the screen had
     * already disappeared.
     *
     * @param nativeActivityClass the Native activity class whose screen loading should be closed
     * @param timeMetric capture containing the end timestamp
     */
    fun endScreenLoadingForClass(nativeActivityClass: Class<*>, timeMetric: EventTimeMetricCapture) {
        // Everything runs on the caller's thread rather than `taskExecutor`. Any `Throwable` from
        // the name lookup or the repo is caught here.
        try {
            // This passes the class's simple name, while the lifecycle tasks key the repo by
            // `getActivityName(activity)`. `timeMetric` is handed through unchanged as the end
            // capture.
            val endedScreenLoading = nativeScreenLoadingRepo.endScreenLoading(
                ActivityNameUtils.getClassSimpleName(nativeActivityClass),
                timeMetric,
            )
            // A `false` result is not treated as an error. It produces only an info-level message
            // and no exception.
            if (!endedScreenLoading) {
                logger.i(
                    "endScreenLoading wasn\u2019t called as the call was made after the screen had already disappeared.",
                )
            }
        } catch (th: Throwable) {
            // The error is logged through `ApmLogs` and swallowed, so callers get no indication
            // beyond the log.
            ApmLogs.logError(logger, "Error while reporting native endScreenLoading", th)
        }
    }

    // `Build.VERSION_CODES.Q` is API level 29. The version comes from `BuildFieldsProvider` rather
    // than being read from `Build` directly.
    private fun isPreAndroid10(): Boolean = BuildFieldsProvider.provideBuildVersion() < Build.VERSION_CODES.Q

    // If the activity is excluded, the configuration is never consulted. Both checks must pass for
    // any task to touch the repo.
    private fun shouldTrack(activity: Activity): Boolean =
        !ViewUtils2.isExcluded(activity) && configurationProvider.isScreenLoadingEnabled()

    // Holds the callback arguments until the executor runs the task. The task keeps a strong
    // reference to the `Activity` until then.
    private class PreCreatedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val activityClassName: Long,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            // The message is built on every run, even when nothing fails. Only the callback name
            // varies.
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                // When tracking is off, the task does nothing: no timestamp and no phase.
                if (handler.shouldTrack(activity)) {
                    val activityClass = ActivityNameUtils.getActivityName(activity)
                    handler.nativeScreenLoadingRepo.apply {
                        // The timestamp is set before the phase is recorded, and both use the same
                        // name. If the setter throws, phase 0 is skipped and only the error is
                        // logged.
                        setPreCreatedTimestamp(activityClass, activityClassName)
                        recordPhase(
                            activityClass,
                            metric,
                            0,
                        )
                    }
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Identical in shape to the other phase-only tasks; it records phase 2.
    private class PostCreatedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    // Records phase 2. The name is computed inline because only one repo call is
                    // made.
                    handler.nativeScreenLoadingRepo.recordPhase(
                        ActivityNameUtils.getActivityName(activity),
                        metric,
                        2,
                    )
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // The second task that stores an extra `Long`, alongside the pre-created task.
    private class CreatedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val activityClassName: Long,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    val activityClass = ActivityNameUtils.getActivityName(activity)
                    handler.nativeScreenLoadingRepo.apply {
                        // The setter runs first. An exception here leaves phase 1 unrecorded for
                        // this activity.
                        setCreatedTimestamp(activityClass, activityClassName)
                        recordPhase(
                            activityClass,
                            metric,
                            1,
                        )
                    }
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Phase-only task; it records phase 3.
    private class PreStartedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    handler.nativeScreenLoadingRepo.recordPhase(
                        ActivityNameUtils.getActivityName(activity),
                        metric,
                        3,
                    )
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Phase-only task; it records phase 5.
    private class PostStartedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    handler.nativeScreenLoadingRepo.recordPhase(
                        ActivityNameUtils.getActivityName(activity),
                        metric,
                        5,
                    )
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Phase-only task; it records phase 4.
    private class StartedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    handler.nativeScreenLoadingRepo.recordPhase(
                        ActivityNameUtils.getActivityName(activity),
                        metric,
                        4,
                    )
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Phase-only task; it records phase 6.
    private class PreResumedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    handler.nativeScreenLoadingRepo.recordPhase(
                        ActivityNameUtils.getActivityName(activity),
                        metric,
                        6,
                    )
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Phase-only task; it records phase 7 with the metric captured by the caller of
    // `dispatchResumed`.
    private class ResumedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    handler.nativeScreenLoadingRepo.recordPhase(
                        ActivityNameUtils.getActivityName(activity),
                        metric,
                        7,
                    )
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Phase-only task; it records phase 8.
    private class PostResumedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    handler.nativeScreenLoadingRepo.recordPhase(
                        ActivityNameUtils.getActivityName(activity),
                        metric,
                        8,
                    )
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Carries no metric, because `markPaused` takes only the activity name.
    private class PausedTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    // Marks the activity paused under the same name the phase tasks use.
                    handler.nativeScreenLoadingRepo.markPaused(ActivityNameUtils.getActivityName(activity))
                }
            } catch (th: Throwable) {
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }

    // Carries the capture created on the main thread in `dispatchResumed`, not the metric passed
    // to that method.
    private class ResumedPostRunTask(
        private val callbackName: String,
        private val handler: ScreenLoadingHandler2,
        private val activity: Activity,
        private val metric: EventTimeMetricCapture
    ) : Runnable {
        override fun run() {
            val errorMessage = "error while handling native screen loading callback: $callbackName"

            try {
                if (handler.shouldTrack(activity)) {
                    // Unlike `recordPhase`, this passes no phase index. The repo receives the name
                    // and the main-thread capture.
                    handler.nativeScreenLoadingRepo.markResumedPostRun(ActivityNameUtils.getActivityName(activity), metric)
                }
            } catch (th: Throwable) {
                // Failures are logged under the callback name "onActivityResumedPostRun" and go no
                // further.
                ApmLogs.logError(handler.logger, errorMessage, th)
            }
        }
    }
}
