/*
 * Wiring point for background-ANR components: exposes collaborators from the crash, ANR, commons
 * and core locators and builds this module's own objects from them. Getter-backed properties look
 * up the other locators on every access, whereas cacheDirectory, featuresHandler and bgAnrSettings
 * are created once, on first use. The features handler and each session processor receive the same
 * bgAnrSettings instance.
 */
package com.instabug.bganr

import android.content.Context
import com.instabug.anr.configuration.AnrConfigurationProvider
import com.instabug.anr.di.AnrDiLocator
import com.instabug.commons.CommonsProvider
import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.session.SessionIncidentReporter
import com.instabug.commons.snapshot.CaptorsRegistry
import com.instabug.crash.configurations.CrashConfigurationProvider
import com.instabug.crash.di.CrashServiceLocator
import com.instabug.library.Instabug
import com.instabug.library.InstabugNetworkJob
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.logscollection.DataWatcher

internal object BgAnrLocator {

    val crashesConfigurations: CrashConfigurationProvider
        get() = CrashServiceLocator.getCrashConfigurationProvider()

    val anrConfigurations: AnrConfigurationProvider
        get() = AnrDiLocator.getConfigurationsProvider()

    fun createCommonsProvider(): CommonsProvider = com.instabug.commons.DefaultCommonsProvider()

    val crashesCacheDirectory: SessionCacheDirectory
        get() = CommonsLocator.getCrashesCacheDir()

    /**
     * Built on first access around whatever crashes cache directory the commons locator returns at
     * that moment.
     */
    val cacheDirectory: FileCacheDirectory by lazy {
        BgAnrFileCacheDirectory(crashesCacheDirectory)
    }

    val featuresHandler: ConfigurationsListener by lazy {
        BgAnrConfigurationsHandler(bgAnrSettings)
    }

    val captorsRegistry: CaptorsRegistry
        get() = CommonsLocator.getCaptorsRegistry()

    /**
     * Each call builds a new processor with a new commons provider, while the settings argument is
     * the shared lazy instance.
     */
    fun createBgAnrSessionProcessor(): BgAnrProcessor {
        return BgAnrSessionProcessor(
            crashesCacheDirectory,
            createCommonsProvider(),
            reproScreenshotsCacheDirectory,
            bgAnrSettings
        )
    }

    val networkJob: InstabugNetworkJob
        get() = com.instabug.anr.network.AnrNetworkJob.getInstance()

    val dataWatcher: DataWatcher
        get() = CoreServiceLocator.getHubDataWatcher()

    val sessionLinker: SessionIncidentReporter
        get() = CommonsLocator.getSessionLinker()

    val reproScreenshotsCacheDirectory: WatchableSpansCacheDirectory
        get() = CoreServiceLocator.getReproScreenshotsCacheDir()

    /**
     * Nullable, so callers must handle a missing application context.
     */
    val context: Context?
        get() = Instabug.getApplicationContext()

    /**
     * Lazy, so the crash and ANR configuration providers are first looked up when settings are
     * needed by featuresHandler or createBgAnrSessionProcessor.
     */
    val bgAnrSettings: BgAnrSettings by lazy {
        BgAnrSettingsImpl(crashesConfigurations, anrConfigurations)
    }
}
