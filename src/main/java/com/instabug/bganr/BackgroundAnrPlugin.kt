/*
 * Runs background ANR capture as an SDK plugin on devices that pass the version check. Most
 * lifecycle callbacks post their work as tasks under one shared tag, and the shared `enabled` flag
 * decides whether wake work and the network job run. When the feature turns on, the plugin reports
 * the running session, starts the snapshot captor, writes a baseline for the current session
 * directory, migrates past sessions and registers watchers. When it turns off, it reports, stops
 * capture, deletes the cache directory and unregisters watchers. Migration results feed incident
 * reports, session readiness and timestamp handling back into the core.
 */
package com.instabug.bganr

import android.content.Context
import com.instabug.anr.di.AnrDiLocator
import com.instabug.commons.SdkPlugin
import com.instabug.commons.logging.logVerbose
import com.instabug.commons.logging.logWarning
import com.instabug.commons.logging.runOrReportError
import com.instabug.commons.models.Incident
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.commons.utils.DeviceVersionUtils
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.sessionV3.sync.allFilter
import com.instabug.library.sessionV3.sync.noneFilter
import com.instabug.library.util.threading.PoolProvider
import java.io.File

class BackgroundAnrPlugin : SdkPlugin {

    /**
     * Starts true, so the watchers registered in onPrepare stay in place until onInit's posted
     * task reads the settings. After that, only posted tasks write this flag.
     */
    private var enabled = true

    override fun onInit(context: Context) {
        if (!DeviceVersionUtils.isSupported()) return
        postToIoPool {
            enabled = isFeatureEnabled()
            logVerbose("ANRs-V2 -> Initial state = $enabled")

            if (!enabled) {
                // Undoes the registration that onPrepare made when the settings turn out to be
                // off.
                unregisterWatchers()
            }

            if (!BgAnrLocator.bgAnrSettings.isCompanyEnabled()) {
                logWarning("Background ANR wasn't enabled as the feature seems to be disabled for your Instabug company account. Please contact support for more information.")
            }

            if (BgAnrLocator.bgAnrSettings.isBackgroundEnabled()) {
                // At init, migration runs only when the background setting is on, while onWake
                // migrates whenever `enabled` is true.
                BgAnrLocator.context?.migrateSessions()
            }
        }
    }

    override fun onPrepare(context: Context) {
        if (!DeviceVersionUtils.isSupported()) {
            logWarning("Instabug Background ANR is disabled because It's supported starting from Android 11.")
            return
        }
        // Runs directly on the calling thread rather than through the posted task queue.
        registerWatchers()
    }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        if (!DeviceVersionUtils.isSupported()) {
            return
        }

        if (sdkCoreEvent is IBGSdkCoreEvent.FeaturesFetched) {
            logVerbose("ANRs-V2 -> received features fetched")
            postToIoPool {
                // The features handler is updated first so that onFeatureStateChange reads the
                // newly fetched settings.
                BgAnrLocator.featuresHandler.onFeaturesFetched(sdkCoreEvent.response)
                onFeatureStateChange()
            }
        } else if (sdkCoreEvent is IBGSdkCoreEvent.Features) {
            logVerbose("ANRs-V2 -> received features")
            postToIoPool(::onFeatureStateChange)
        } else if (sdkCoreEvent is IBGSdkCoreEvent.NetworkActivated) {
            logVerbose("ANRs-V2 -> received network activated")
            postToIoPool {
                // Has no effect while the feature is disabled, because startMonitor returns early.
                startMonitor()
            }
        }
    }

    override fun onWake() {
        if (!DeviceVersionUtils.isSupported()) return
        logVerbose("ANRs-V2 -> Plugin is waking..")
        postToIoPool {
            // Reads the flag inside the task so that it sees the value set by earlier posted tasks
            // such as onInit's.
            if (enabled) {
                reportRunningSessionIncidents()
                startSnapshotCaptor()
                logCurrentSession()
                BgAnrLocator.context?.migrateSessions()
            }
        }
    }

    override fun onTeardown() {
        if (!DeviceVersionUtils.isSupported()) return
        postToIoPool {
            stopCapture()
            consentCleansing()
        }
    }

    override fun onRelease() {}

    private fun postToIoPool(task: () -> Unit) {
        // Every task from this class is posted under the same tag through the ordered IO poster.
        PoolProvider.postOrderedIOTask(BACKGROUND_ANR_EXECUTOR_TAG, Runnable { task() })
    }

    private fun startSnapshotCaptor() {
        BgAnrLocator.captorsRegistry
            .start(3, StateSnapshotCaptor.Factory())
    }

    private fun startMonitor() {
        if (!enabled) {
            return
        }
        BgAnrLocator.networkJob.start()
    }

    private fun stopCapture() {
        BgAnrLocator.captorsRegistry.stop(3, 1)
    }

    /**
     * Used on disable to report both incident types for the running session with a null second
     * argument; does nothing when there is no running session.
     */
    private fun reportIncidents() {
        val runningSession = InstabugCore.getRunningSession()
        runningSession?.let { session ->
            BgAnrLocator.sessionLinker.report(
                session.id,
                null,
                Incident.Type.BG_ANR
            )
        }
        runningSession?.let { session ->
            BgAnrLocator.sessionLinker.report(
                session.id,
                null,
                Incident.Type.ANR
            )
        }
    }

    private fun consentCleansing() {
        BgAnrLocator.crashesCacheDirectory.consentOnCleansing(3)
        BgAnrLocator.reproScreenshotsCacheDirectory.consentOnCleansing(3)
        BgAnrLocator.dataWatcher.consentOnCleansing(3)
    }

    private fun registerWatchers() {
        BgAnrLocator.crashesCacheDirectory.addWatcher(3)
        BgAnrLocator.reproScreenshotsCacheDirectory.addWatcher(3)
        BgAnrLocator.dataWatcher.addWatcher(3)
    }

    private fun unregisterWatchers() {
        BgAnrLocator.crashesCacheDirectory.removeWatcher(3)
        BgAnrLocator.reproScreenshotsCacheDirectory.removeWatcher(3)
        BgAnrLocator.dataWatcher.removeWatcher(3)
    }

    private fun logCurrentSession() {
        val currentSession = BgAnrLocator.crashesCacheDirectory.currentSessionDirectory
        logVerbose("ANRs-V2 -> Current session id: ${currentSession?.name}")
        // A baseline is written only when a current session directory exists.
        currentSession?.run { createBaseline(this) }
    }

    private fun reportRunningSessionIncidents() {
        val runningSession = InstabugCore.getRunningSession()
        runningSession
            ?.also { session ->
                if (BgAnrLocator.bgAnrSettings.isEnabled()) {
                    BgAnrLocator
                        .sessionLinker
                        .report(session.id, Incident.Type.BG_ANR)
                }
            }
        runningSession
            ?.also { session ->
                if (BgAnrLocator.bgAnrSettings.isBackgroundEnabled()) {
                    BgAnrLocator
                        .sessionLinker
                        .report(session.id, Incident.Type.ANR)
                }
            }
    }

    private fun isFeatureEnabled(): Boolean {
        return BgAnrLocator.bgAnrSettings.isEnabled() || BgAnrLocator.bgAnrSettings.isBackgroundEnabled()
    }

    private fun onFeatureStateChange() {
        // Acts only on a transition. For example, if `enabled` is true and both settings now read
        // false, the values differ and the disable branch runs; if they already match, nothing
        // happens.
        if (isFeatureEnabled() == enabled) {
            return
        }

        if (isFeatureEnabled()) {
            enabled = true
            logVerbose("ANRs-V2 -> enabled")
            reportRunningSessionIncidents()
            startSnapshotCaptor()
            logCurrentSession()
            BgAnrLocator.context?.migrateSessions()
            // Watchers are registered last, after migration has run its consent cleansing.
            registerWatchers()
        } else {
            enabled = false
            logVerbose("ANRs-V2 -> disabled")
            reportIncidents()
            stopCapture()
            // The cache directory is deleted only after capture has stopped.
            BgAnrLocator.cacheDirectory.deleteFileDir()
            unregisterWatchers()

            if (!BgAnrLocator.bgAnrSettings.isCompanyEnabled()) {
                logWarning("Background ANR wasn't enabled as the feature seems to be disabled for your Instabug company account. Please contact support for more information.")
            }
        }
    }

    private fun createBaseline(crashSessionDirectory: File) {
        // Failures are reported through runOrReportError instead of propagating, so the calling
        // wake or enable path continues.
        runCatching {
            logVerbose("ANRs-V2 -> Creating baseline file for session ${crashSessionDirectory.name}")
            BaselineWriter.write(crashSessionDirectory)
        }.runOrReportError("ANRs-V2 -> Couldn't create baseline file for current session.")
    }

    private fun Context.migrateSessions(): MigrationResult {
        // The order in the chain is: log, consent to cleansing, report incidents, signal
        // readiness, hand the migrated timestamps to the handler, then start the monitor.
        return BgAnrLocator.createBgAnrSessionProcessor()
            .migrate(this)
            .also { logVerbose("ANRs-V2 -> migration result $it") }
            .also { consentCleansing() }
            .also { it.reportResults() }
            .also { it.notifySessionReadiness() }
            .also { AnrDiLocator.getMigratedTimeStampsHandler().handle(this, it.migratedTimeStamps) }
            .also { startMonitor() }
    }

    private fun MigrationResult.reportResults() {
        incidents.forEach {
            BgAnrLocator.sessionLinker.report(
                it.sessionId(),
                it.metadata.uuid,
                it.type
            )
        }
        // Sessions with no incident still get both types reported with null. For example, if
        // sessions a, b and c migrated and only a has incidents, b and c each receive null reports
        // for BG_ANR and ANR.
        val sessionsWithIncidents = incidents.map { it.sessionId() }.toSet()
        (migratedSessions - sessionsWithIncidents).forEach { sessionId ->
            BgAnrLocator.sessionLinker.report(sessionId, null, Incident.Type.BG_ANR)
            BgAnrLocator.sessionLinker.report(sessionId, null, Incident.Type.ANR)
        }
    }

    private fun MigrationResult.notifySessionReadiness() {
        val dataReadinessFilter = if (incidents.isNotEmpty()) {
            // When incidents exist, noneFilter is used unless it is null, in which case allFilter
            // is used; with no incidents, allFilter is used.
            noneFilter ?: allFilter
        } else {
            allFilter
        }
        InstabugCore.notifyV3SessionDataReadiness(dataReadinessFilter)
    }

    private companion object {
        private const val BACKGROUND_ANR_EXECUTOR_TAG = "bg-anr-op"
    }
}
