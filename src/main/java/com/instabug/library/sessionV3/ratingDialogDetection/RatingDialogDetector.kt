package com.instabug.library.sessionV3.ratingDialogDetection

import android.app.Activity
import android.os.Build
import com.instabug.library.model.v3Session.V3SessionEvent
import com.instabug.library.sessionV3.configurations.RateDetectionConfigurations
import com.instabug.library.sessionV3.configurations.SessionConfigurations
import com.instabug.library.sessionV3.manager.SessionManager
import com.instabug.library.sessionV3.providers.SessionDataProvider
import com.instabug.library.util.DeviceStateProvider
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider
import java.util.concurrent.Executor

/**
 * Detects when the Play Core in-app review dialog opens and closes, then attaches the resulting
 * payload (`RatingDialogData`) onto the current session.
 *
 * Lifecycle:
 *
 * 1. [onActivityStarted]  Play Core's launcher activity attaches a keyboard-duration detector.
 * 2. [onDialogOpened] Records the dialog's start monotonic timestamp.
 * 3. [onDialogClosed] Records end timestamps and finalizes the payload.
 */
internal class RatingDialogDetector(
    private val sessionExecutor: Executor,
    private val sessionDataProvider: SessionDataProvider,
    private val keyboardDurationDetector: RatingDialogDetectionCallback,
    private val ratingDialogDetectionConfigs: RateDetectionConfigurations,
    private val sessionConfigurations: SessionConfigurations,
) : RatingDialogEventListener {

    /**
     * The monotonic start and end are used only for the duration. The wall-clock value is kept
     * only as the reported timestamp.
     */
    private var startTimeMicros: Long? = null
    private var endTimeMicros: Long? = null
    private var wallClockStartMicros: Long? = null

    override fun onActivityStarted(activity: Activity) {
        // run on sessionExecutor to keep access to fields serialized
        sessionExecutor.execute {
            val activityName = activity::class.simpleName
            // Matching uses only the simple class name, so any activity with this name triggers
            // keyboard detection.
            if (isPlayCoreActivity(activityName)) {
                // Attach keyboard detection to the activity on the main thread, after the ordered task runs.
                postIfEnabled {
                    runCatching {
                        // Below API 30 the keyboard detector is never attached, and the report
                        // uses 0 for its duration.
                        if (DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.R) {
                            keyboardDurationDetector.attachActivity(activity)
                        } else {
                            InstabugSDKLogger.d(LOG_TAG, "Skipping keyboard duration detection")
                        }
                    }.onFailure {
                        InstabugSDKLogger.e(LOG_TAG, "Error while initializing RatingDialogDetection ${it.message}", it)
                    }
                }
            }
        }
    }

    override fun onDialogOpened(dialogName: String?) {
        // The time is captured before any hop between threads, so queueing delay on the executors
        // does not widen the measured duration.
        val startTimeInMicros = nowMicros()
        val eventDialogName = dialogName

        if (isPlayCoreActivity(eventDialogName)) {
            // schedule the task on the session executor to keep it ordered with reporting.
            postTask {
                sessionExecutor.execute {
                    setStartTimeMicros(startTimeInMicros)
                }
            }
        }
    }

    override fun onDialogClosed(dialogName: String?) {
        val endTimeInMicros = nowMicros()
        // Taken at close, so this is the dismissal time in microseconds despite the name. It is
        // reported as endTimeStampMicros.
        val wallClockStartInMicros = System.currentTimeMillis() * 1000
        val eventDialogName = dialogName

        if (isPlayCoreActivity(eventDialogName)) {
            // schedule the task on the session executor to make it ordered.
            postTask {
                // Ordered with the start-time write on the same executors, so the open event's
                // timestamp is set before this report reads it.
                sessionExecutor.execute {
                    runCatching {
                        setEndTimeMicros(endTimeInMicros)
                        setWallClockStartMicros(wallClockStartInMicros)
                        reportRatingDialogData()
                        // Runs only if reporting did not throw. A failure leaves the old times in
                        // place until the next open or close overwrites them.
                        resetState()
                    }.onFailure {
                        InstabugSDKLogger.e(LOG_TAG, "Error while ending RatingDialogDetection ${it.message}", it)
                    }
                }
            }
        }
    }

    // ==================== executors ====================

    /** Posts task on the rating dialog ordered executor if detection is enabled. */
    private fun postTask(task: () -> Unit) {
        // Both paths share this ordered queue name, so open and close tasks keep their event order
        // before reaching sessionExecutor.
        PoolProvider.postOrderedIOTask("RATING_DIALOG_EXECUTOR") {
            if (isEnabled()) {
                task()
            }
        }
    }

    /** Posts task on the rating dialog ordered executor, then on the main thread if detection is enabled. */
    private fun postIfEnabled(task: () -> Unit) {
        PoolProvider.postOrderedIOTask("RATING_DIALOG_EXECUTOR") {
            if (isEnabled()) {
                // The enabled check runs on the ordered queue, and keyboard attach is then done on
                // the main thread.
                PoolProvider.postMainThreadTask { task() }
            }
        }
    }

    /** Returns the monotonic clock time in microseconds. */
    private fun nowMicros(): Long = System.nanoTime() / 1000L

    // ==================== data mapping and reporting ====================

    internal fun setEndTimeMicros(endTimeMicros: Long?) {
        this.endTimeMicros = endTimeMicros
    }

    internal fun setWallClockStartMicros(wallClockStartMicros: Long?) {
        this.wallClockStartMicros = wallClockStartMicros
    }

    internal fun setStartTimeMicros(startTimeMicros: Long?) {
        this.startTimeMicros = startTimeMicros
    }

    /**
     * Computes the dialog duration and (on API 30+) calls [keyboardDurationDetector], then
     * hands the [RatingDialogData] to [SessionManager.reportEvent]
     * so it can be attached to the session's data.
     */
    private fun reportRatingDialogData() {
        val startTimeMicros = startTimeMicros ?: 0L
        val endTimeMicros = endTimeMicros ?: 0L
        // Missing times default to 0, and shouldReport rejects that case. Example: start 2_000_000
        // and end 5_000_000 give 3_000_000 µs.
        val dialogDurationMicros = endTimeMicros - startTimeMicros
        val wallClockStartMicros = wallClockStartMicros ?: 0L

        if (shouldReport()) {
            val keyboardDuration = if (DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.R) {
                keyboardDurationDetector.getDuration()
            } else {
                0L
            }

            val event = RatingDialogData(
                wallClockStartMicros,
                dialogDurationMicros,
                keyboardDuration
            )
            SessionManager.reportEvent(
                V3SessionEvent.RatingDialog(event),
                true
            )
        }
    }

    private fun shouldReport(): Boolean {
        // Requires all three times to be set and positive and the end to be strictly after the
        // start, so an open or close event without its pair never produces a report.
        return sessionDataProvider.isSessionDataAvailable && isPositive(startTimeMicros) && isPositive(endTimeMicros) && isPositive(wallClockStartMicros) && (endTimeMicros ?: 0L) > (startTimeMicros ?: 0L)
    }

    private fun resetState() {
        if (DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.R) {
            // Mirrors the API-level check on attach: the detector is touched only on versions
            // where it may have been attached.
            keyboardDurationDetector.cancelDetection()
        }

        startTimeMicros = null
        endTimeMicros = null
        wallClockStartMicros = null
    }

    private fun isEnabled(): Boolean {
        return ratingDialogDetectionConfigs.isEnabled && sessionConfigurations.isSessionEnabled
    }

    private fun isPositive(value: Long?): Boolean {
        return value != null && value > 0
    }

    private fun isPlayCoreActivity(name: String?) = name?.trim() == PLAY_CORE_ACTIVITY_NAME

    companion object {
        private const val LOG_TAG = "IBG-Core"
        private const val PLAY_CORE_ACTIVITY_NAME = "PlayCoreDialogWrapperActivity"
    }
}
