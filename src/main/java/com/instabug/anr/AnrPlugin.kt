package com.instabug.anr

import android.content.Context
import android.os.Build
import com.instabug.anr.cache.AnrCache
import com.instabug.anr.configuration.AnrConfiguration
import com.instabug.anr.di.AnrDiLocator
import com.instabug.anr.model.AnrIncident
import com.instabug.anr.network.AnrUploader
import com.instabug.commons.SdkPlugin
import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.models.Incident
import com.instabug.crash.utils.CrashUtils
import com.instabug.library.Instabug
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent.Features
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent.FeaturesFetched
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent.NetworkActivated
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent.ReproState
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.AppUtils
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider
import com.instabug.library.visualusersteps.ReproCapturingProxy

internal class AnrPlugin : SdkPlugin, AnrPluginDelegate {

    private val configurations: ConfigurationsListener by lazy {
        AnrDiLocator.configurationsProvider.get()
    }

    private val anrConfiguration: AnrConfiguration by lazy {
        AnrDiLocator.getAnrConfiguration()
    }

    private val reproProxy: ReproCapturingProxy by lazy {
        CommonsLocator.getReproProxy()
    }

    private var anrThread: AnrDetectionThread? = null

    private var context: Context? = null

    /**
     * checks for ANR suppport
     */
    private val isAnrSupported: Boolean
        // if the device does not support the new anr system then we will det it the old way
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && anrConfiguration.isSupported

    /**
     * Never starts a second thread while one is held. It also requires ANR reporting to be enabled
     * and the app to be in the foreground.
     */
    private fun shouldStartAnrThread(): Boolean =
        anrThread == null && isAnrEnabled && AppUtils.isAppForeground(Instabug.getApplicationContext())

    /**
     * The detection thread is only used where the platform mechanism is unavailable (below R, or
     * the configuration says unsupported) and ANR is enabled. Otherwise any running thread is
     * interrupted and released.
     */
    private fun reevaluateAnrThread() {
        reproProxy.evaluate(anrConfiguration)
        if (!isAnrSupported && isAnrEnabled) {
            startAnrThreadIfNeeded()
        } else {
            anrThread?.interrupt()
            anrThread = null
        }
    }

    // whether ANR is enabled according to ANR configuration
    private val isAnrEnabled: Boolean
        get() = anrConfiguration.isEnabled

    private fun startAnrThread() {
        if (Instabug.isEnabled()) {
            val anrSnapshot = AnrIncident.AnrSnapshot()
            val stateHolder = AnrStateHolder()
            // The reference is stored before start(), so shouldStartAnrThread sees it and won't
            // launch a duplicate.
            AnrDetectionThread(this, anrSnapshot, stateHolder).also { anrThread = it }.start()
        }
    }

    private fun startAnrThreadIfNeeded() {
        if (shouldStartAnrThread()) {
            startAnrThread()
        }
    }

    private fun onNetworkActivated() {
        if (anrConfiguration.isEnabled) {
            // The upload runs on the IO pool, not on the thread that delivered the event.
            PoolProvider.postIOTask { uploadCachedAnrs() }
        }
    }

    private fun uploadCachedAnrs() {
        // Upload preparation runs even when the cache turns out to be empty.
        CrashUtils.prepareUpload()
        // Upload the cached anrs
        if (AnrCache.count() > 0) {
            AnrUploader.getInstance().start()
        }
    }

    private fun uploadCachedAnrsIfEnabled() {
        // Upload the cached anrs if ANR reporting is enabled
        if (isAnrEnabled && AnrCache.count() > 0) {
            AnrUploader.getInstance().start()
        }
    }

    override fun syncReproModes(context: Context) {
        // only needed where the ANR thread is used
        if (isAnrSupported) return
        // Grab the cached repro configs and handle them
        PoolProvider.postIOTask { applyReproModes() }
    }

    override fun attachContext(context: Context) {
        this.context = context
        reproProxy.evaluate(anrConfiguration)

        // setup configurations and context
        configurations.start()
    }

    override fun stopAnrThread() {
        // only needed where the ANR thread is used
        if (isAnrSupported) return
        // stop ANR thread if needed
        anrThread?.interrupt()
        // Cleared so that a later wakeUp can start a fresh thread.
        anrThread = null
    }

    private fun applyReproModes() {
        val configurations = SettingsManager.getInstance()?.reproConfigurations
        if (configurations != null) {
            handleReproModes(configurations.modesMap)
        }
        // Cached ANRs are uploaded even when no repro configurations are stored.
        this.uploadCachedAnrsIfEnabled()
    }

    override fun wakeUp() {
        InstabugSDKLogger.d(
            "IBG-CR", "Waking ANR plugin delegate"
        )
        // only needed where the ANR thread is used
        if (isAnrSupported) return
        // start ANR thread if needed
        startAnrThreadIfNeeded()
    }

    /**
     * Drops the reference without interrupting the thread, so the next startAnrThreadIfNeeded can
     * create a new one.
     */
    override fun clearAnrThread() {
        // only needed where the ANR thread is used
        if (isAnrSupported) return
        // clear ANR thread
        anrThread = null
    }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        if (sdkCoreEvent == NetworkActivated) {
            onNetworkActivated()
        } else if (sdkCoreEvent is FeaturesFetched) {
            handleFeaturesResponse(sdkCoreEvent.response)
        } else if (sdkCoreEvent is Features) {
            // evaluate ANR configuration and act on changes
            reevaluateAnrThread()
        } else if (sdkCoreEvent is ReproState) {
            handleReproModes(sdkCoreEvent.modesMap)
        }
    }

    private fun handleFeaturesResponse(featuresResponse: String) {
        // handle the response on background thread, then reassess ANR thread
        PoolProvider.postIOTask { processFeaturesResponse(featuresResponse) }
    }

    private fun processFeaturesResponse(featuresResponse: String) {
        // The configuration is updated before reevaluation, so the thread decision reflects the
        // fetched features.
        configurations.onFeaturesFetched(featuresResponse)
        reevaluateAnrThread()
    }

    override fun reportAnr(anr: AnrIncident) {
        anr.type = Incident.Type.ANR
        // Cached before the uploader starts, so this incident is part of the pending uploads.
        AnrCache.add(anr)
        AnrUploader.getInstance().start()
    }

    private fun handleReproModes(map: Map<*, *>) {
        configurations.handle(map)
        // Repro capturing is re-evaluated after the modes change the configuration.
        reproProxy.evaluate(anrConfiguration)
    }
}
