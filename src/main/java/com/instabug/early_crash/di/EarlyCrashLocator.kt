/*
 * Wires the early-crash pieces together: cache, configuration, request building, uploading and
 * syncing. The cache handler, the configuration provider and the configurations listener built on
 * that provider are each created lazily on first access and then reused. The create functions
 * build a new uploader, request factory and task on every call, but every uploader they build
 * writes through the one shared cache handler. Because of this, the sync tasks and the async
 * uploader all work on the same cache. init should run early, so that the application provider
 * holds the Application before the crash components need it.
 */
package com.instabug.early_crash.di

import android.app.Application
import android.content.Context
import com.instabug.commons.configurations.ConfigurationsListener
import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.di.CrashServiceLocator
import com.instabug.crash.settings.CrashSettings
import com.instabug.early_crash.caching.CacheHandler
import com.instabug.early_crash.caching.CrashCacheDirectory
import com.instabug.early_crash.caching.EarlyCrashCache
import com.instabug.early_crash.configurations.EarlyCrashConfigProvider
import com.instabug.early_crash.configurations.EarlyCrashConfigurationHandler
import com.instabug.early_crash.configurations.EarlyCrashConfigurations
import com.instabug.early_crash.configurations.EarlyCrashPreferences
import com.instabug.early_crash.model.CrashMetadataMapper
import com.instabug.early_crash.model.EarlyCrashJsonMapper
import com.instabug.early_crash.model.EarlyCrashModel
import com.instabug.early_crash.network.AsyncCrashUploader
import com.instabug.early_crash.network.CrashRequestHandler
import com.instabug.early_crash.network.CrashSyncTask
import com.instabug.early_crash.network.CrashUploader
import com.instabug.early_crash.network.EarlyCrashRequestFactory
import com.instabug.early_crash.network.RecentEarlyCrashSyncTask
import com.instabug.early_crash.network.SyncTask
import com.instabug.library.Instabug
import com.instabug.library.factory.ParameterizedFactory
import com.instabug.library.internal.contentprovider.InstabugApplicationProvider
import com.instabug.library.internal.storage.AttachmentManager
import com.instabug.library.map.Mapper
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.networkv2.request.Request
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.threading.PoolProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import org.json.JSONObject

internal object EarlyCrashLocator {
    /**
     * The two lookups are passed as function references rather than values, so the directory
     * factory reads the context and the attachment directory when it calls them, not when this
     * cache is built.
     */
    val cacheHandler: CacheHandler by lazy {
        EarlyCrashCache(
            CrashCacheDirectory.CrashCacheDirectoryFactory(Instabug::getApplicationContext, AttachmentManager::getAttachmentInternalDirectory)
        )
    }

    /**
     * Wraps the shared configurations provider, so forcing this lazy also builds configurations if
     * it has not been built yet.
     */
    val commonsConfigurations: ConfigurationsListener by lazy {
        EarlyCrashConfigurationHandler(configurations)
    }

    /**
     * Unlike cacheHandler, this reads Instabug's application context once, when the provider is
     * first accessed, and hands it to the preferences.
     */
    val configurations: EarlyCrashConfigProvider by lazy {
        EarlyCrashConfigurations(
            EarlyCrashPreferences(Instabug.getApplicationContext()),
            CrashServiceLocator.getCrashConfigurationProvider(),
        )
    }

    /**
     * Creates an executor for uploading crashes.
     * It runs one upload at a time.
     */
    private fun createUploadExecutor(): ExecutorService {
        // Every call asks the pool provider again for the networking executor registered under
        // "CRASH".
        return PoolProvider.getNetworkingSingleThreadExecutorService("CRASH")
    }

    private fun createRequestFactory(): ParameterizedFactory<JSONObject, Request?> {
        val settingsManager = SettingsManager.getInstance()
        return EarlyCrashRequestFactory(settingsManager)
    }

    private fun createUploader(): CrashUploader<Runnable?> {
        // A new handler is built per call, with a fresh request factory and NetworkManager, while
        // the cache handler and crash settings are shared.
        return CrashRequestHandler(
            cacheHandler,
            createRequestFactory(),
            NetworkManager(),
            CrashSettings.getInstance(),
        )
    }

    /**
     * Creates a mapper for early crash model.
     * @return a mapper for early crash model.
     */
    fun createMapper(): Mapper<EarlyCrashModel, JSONObject> {
        return EarlyCrashJsonMapper()
    }

    /**
     * Creates a task for syncing early crash.
     * @return a task for syncing early crash.
     */
    fun createSyncTask(): SyncTask {
        // Uploads cached crashes and maps each uploaded payload and its response into crash
        // metadata for the commons metadata callback.
        return CrashSyncTask(
            cacheHandler,
            createUploader(),
            createUploadExecutor(),
            CrashMetadataMapper(),
            CommonsLocator.crashMetadataCallback,
        )
    }

    /**
     * Creates a task for synchronizing the most recent early crash.
     * @return a task for syncing early crash.
     */
    fun createRecentCrashSyncTask(): SyncTask {
        // The integer literal 3 becomes the Long timeout, so invoke blocks its caller for at most
        // three seconds.
        return RecentEarlyCrashSyncTask(
            cacheHandler = cacheHandler,
            uploader = createUploader(),
            executor = createUploadExecutor(),
            timeoutSeconds = 3,
        )
    }

    /**
     * Creates a CrashUploader that executes crash uploads asynchronously on a separate thread.
     *
     * It uses the same networking executor as the sync tasks.
     */
    fun createAsyncUploader(): CrashUploader<Future<*>> {
        // Wraps a fresh synchronous uploader so that each upload is submitted to the crash
        // executor instead of running on the caller's thread.
        return AsyncCrashUploader(
            synchronousUploader = createUploader(),
            executor = createUploadExecutor(),
        )
    }

    fun init(context: Context) {
        val applicationContext = context.applicationContext
        // Any other context type is skipped, and the provider is not initialised.
        if (applicationContext is Application) {
            InstabugApplicationProvider.init(applicationContext)
        }
    }
}
