/*
 * Drives fatal-hang monitoring from SDK lifecycle and core events. Feature, session and repro
 * updates first update the commons configurations, then re-evaluate repro state against the
 * fatal-hangs config. refreshMonitoring starts the watchdog when the feature is enabled, or stops
 * it and queues a check of stored hangs when it is disabled. watchdogThread is the shared mutable
 * state that prevents a second watchdog. Foreground starts the watchdog, and background or stop
 * interrupts it.
 */
package com.instabug.fatalhangs

import android.content.Context
import com.instabug.commons.SdkPlugin
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.logging.logVerbose
import com.instabug.fatalhangs.di.FatalHangsLocator
import com.instabug.fatalhangs.model.FatalHang
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.threading.PoolProvider

internal class FatalHangsManager : SdkPlugin {

    /**
     * Held as lazy delegates, so the locator lookups happen on first use rather than at
     * construction.
     */
    private val commonsConfigurationsLazy = lazy { FatalHangsLocator.getCommonsConfigurations() }
    private val fatalHangsConfigLazy = lazy { FatalHangsLocator.getFatalHangsConfiguration() }
    private val reproProxyLazy = lazy { CommonsLocator.getReproProxy() }
    private val commonsConfigurations by commonsConfigurationsLazy
    private val fatalHangsConfig by fatalHangsConfigLazy
    private val reproProxy by reproProxyLazy

    private var watchdogThread: Thread? = null

    /**
     * Invoked by the watchdog for each detected hang: it handles the hang with the application
     * context, then flushes the hangs repository.
     */
    private val hangListener: (FatalHang) -> Unit = { hang ->
        FatalHangsLocator.getHangsHandler()
            .handle(hang, Instabug.getApplicationContext())
        flushHangs()
    }

    private fun refreshMonitoring() {
        reproProxy.evaluate(fatalHangsConfig)
        if (fatalHangsConfig.isEnabled()) {
            startWatchdog()
        } else {
            stopWatchdog()
            // Even when the feature is disabled, stored hangs are handed to the handler; if the
            // hangs executor is null, the check is skipped.
            scheduleHangCheck()
        }
    }

    private fun onNetworkActivated() {
        if (fatalHangsConfig.isEnabled()) {
            flushHangs()
        }
    }

    private fun hasStartedActivities(): Boolean {
        return InstabugCore.getStartedActivitiesCount() > 0
    }

    private fun scheduleHangCheck() {
        FatalHangsLocator.getHangsExecutor()?.execute { checkHangs() }
    }

    private fun checkHangs() {
        FatalHangsLocator.getHangsHandler().handle(FatalHangsLocator.getHangsStore())
    }

    private fun startWatchdog() {
        // Any one of these guards returns without creating a thread, so repeated foreground or
        // feature events cannot start a second watchdog.
        if (
            !fatalHangsConfig.isEnabled()
            || watchdogThread != null
            || !hasStartedActivities()
        ) {
            return
        }

        val watchdog = FatalHangsLocator.createWatchdog(hangListener)
        watchdog.start()
        // The field is set only after start(), so a failed start leaves it null and a later call
        // can retry.
        watchdogThread = watchdog
    }

    private fun stopWatchdog() {
        watchdogThread?.interrupt()
        // Clearing the field is what allows the next startWatchdog to create a fresh thread.
        watchdogThread = null
    }

    private fun flushHangs() {
        // Shared string key keeps concurrent flushes of stored hangs serialized
        synchronized("com.instabug.fatalhangs.a") {
            FatalHangsLocator.getHangsRepo().flush()
        }
    }

    override fun onSdkStarted(context: Context) {
        commonsConfigurations.refresh()
        reproProxy.evaluate(fatalHangsConfig)
    }

    override fun onStop() {
        stopWatchdog()
    }

    override fun onInit(context: Context) {
        // Cached modes are applied on an IO pool task rather than on the init caller's thread.
        PoolProvider.postIOTaskWithCheck(::applyCachedReproModes)
    }

    private fun applyCachedReproModes() {
        // When no settings instance or no cached repro configuration exists, modes are skipped but
        // hangs are still flushed.
        val cachedConfig = SettingsManager.getInstance()?.reproConfigurations
        cachedConfig?.let { handleReproModes(it.modesMap) }
        flushHangs()
    }

    override fun onBackground() {
        stopWatchdog()
    }

    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        when (event) {
            IBGSdkCoreEvent.NetworkActivated -> {
                logVerbose("Fatal hangs received network activated event")
                onNetworkActivated()
            }

            is IBGSdkCoreEvent.ReproState -> {
                handleReproModes(event.modesMap)
            }

            is IBGSdkCoreEvent.FeaturesFetched -> {
                // The response string goes to the commons configurations before monitoring is
                // refreshed.
                handleSessionData(event.response)
            }

            is IBGSdkCoreEvent.Features -> {
                refreshMonitoring()
            }

            else -> Unit
        }
    }

    override fun onForeground() {
        startWatchdog()
    }

    private fun handleSessionData(sessionData: String) {
        commonsConfigurations.onSessionData(sessionData)
        refreshMonitoring()
    }

    private fun handleReproModes(modes: Map<*, *>) {
        // Configurations are updated first so that evaluate sees the new modes.
        commonsConfigurations.handle(modes)
        reproProxy.evaluate(fatalHangsConfig)
    }
}
