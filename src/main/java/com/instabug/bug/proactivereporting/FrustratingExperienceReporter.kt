/*
 * Reacts to frustrating-experience events by moving each one onto an IO task and branching on its
 * type. A detected event, if config allows it, schedules a delayed dialog launch on the current
 * activity. A synced event carries an external ID that goes to the bug being reported, to the
 * stored bug report, or into pendingExternalIds until that report is saved. Sync is restarted once
 * a stored report gets the ID.
 */
package com.instabug.bug.proactivereporting

import com.instabug.bug.BugModule
import com.instabug.bug.di.BugServiceLocator
import com.instabug.bug.network.BugSyncManager
import com.instabug.bug.proactivereporting.configs.ProactiveReportingConfigProvider
import com.instabug.bug.proactivereporting.ui.ProactiveReportingDialogActivity
import com.instabug.library.PresentationManager
import com.instabug.library.frustratingexperience.FrustratingExperienceEvent
import com.instabug.library.tracking.InstabugInternalTrackingDelegate
import com.instabug.library.util.TimeUtils
import com.instabug.library.util.threading.PoolProvider
import java.util.concurrent.TimeUnit

internal class FrustratingExperienceReporter(
    private val configsProvider: ProactiveReportingConfigProvider,
) : FrustratingExperienceListener {
    /**
     * External IDs keyed by internal ID, for synced events whose bug report could not yet be
     * updated; handleBugReportSaved consumes and removes them.
     */
    private val pendingExternalIds = mutableMapOf<Long, String>()

    override fun report(event: FrustratingExperienceEvent) {
        // All handling, including the repository writes and map changes, runs off the caller's
        // thread.
        PoolProvider.postIOTask {
            when (event) {
                is FrustratingExperienceEvent.Detected -> {
                    scheduleDetectedReport(event)
                }

                is FrustratingExperienceEvent.Synced -> {
                    handleSynced(event)
                }

                is FrustratingExperienceEvent.BugReportSaved -> {
                    handleBugReportSaved(event)
                }

                else -> {}
            }
        }
    }

    /**
     * Allowed only when enabled and the configured interval has passed since lastTimestamp; e.g.
     * intervalSeconds 3600 is passed as 3,600,000 ms.
     */
    private fun isReportingAllowed(): Boolean =
        configsProvider.isEnabled &&
            TimeUtils.hasXHoursPassed(
                configsProvider.lastTimestamp,
                TimeUnit.SECONDS.toMillis(configsProvider.intervalSeconds),
            )

    private fun handleBugReportSaved(event: FrustratingExperienceEvent.BugReportSaved) {
        // Acts only for an internal ID that an earlier synced event parked; other saved reports
        // are ignored.
        if (pendingExternalIds.containsKey(event.internalId)) {
            val externalId = pendingExternalIds[event.internalId]
            externalId?.let {
                BugServiceLocator.getBugReportsRepository().updateExternalId(event.internalId, it)
                // Dropping the entry makes a repeated save event for the same ID do nothing.
                pendingExternalIds.remove(event.internalId)
                BugSyncManager.getInstance().start()
            }
        }
    }

    private fun scheduleDetectedReport(event: FrustratingExperienceEvent.Detected) {
        if (isReportingAllowed()) {
            // delaySeconds is converted to milliseconds, e.g. 5 becomes 5000, before the prompt is
            // posted; nothing is scheduled when reporting is not allowed.
            PoolProvider.postDelayedTask(
                { showDetectedPrompt(event) },
                TimeUnit.SECONDS.toMillis(configsProvider.delaySeconds),
            )
        }
    }

    private fun handleSynced(event: FrustratingExperienceEvent.Synced) {
        // Attach the external ID to the bug currently being reported when it belongs to this event;
        // otherwise update the stored bug.
        event.externalId?.let {
            // A synced event without an external ID is ignored.
            if (BugModule
                    .getInstance()
                    .currentBug != null
            ) {
                if (BugModule
                        .getInstance()
                        .currentBug
                        ?.frustratingExperienceInternalId == event.internalId
                ) {
                    BugModule
                        .getInstance()
                        .currentBug
                        ?.setFrustratingExperienceExternalId(it)
                    // Returning here skips the repository, since the in-progress bug carries the
                    // ID itself.
                    return
                }
            }
            // The bug may not be stored yet; keep the external ID until its report is saved.
            if (!BugServiceLocator.getBugReportsRepository().updateExternalId(event.internalId, it)) {
                // A failed update means the report is not stored yet, so the ID waits for its
                // BugReportSaved event.
                pendingExternalIds[event.internalId] = it
            } else {
                BugSyncManager.getInstance().start()
            }
        }
    }

    private fun showDetectedPrompt(event: FrustratingExperienceEvent.Detected) {
        // The launch goes through PresentationManager rather than starting the activity directly.
        PresentationManager.getInstance().show {
            startReportingActivity(event)
        }
    }

    private fun startReportingActivity(event: FrustratingExperienceEvent.Detected) {
        // With no current activity the prompt is silently skipped; it is not retried.
        InstabugInternalTrackingDelegate.getInstance().currentActivity?.let { activity ->
            activity.startActivity(
                ProactiveReportingDialogActivity.createIntent(
                    activity,
                    event.type,
                    event.internalId,
                ),
            )
        }
    }
}
