/*
 * Lazily builds the feature-flag manager, cache, configs handler and configs provider, and shares
 * them. Each instance is cached under its interface's class-name string in a map of weak
 * references. A getter returns the cached instance while it is still reachable. Once that instance
 * has been collected, or after reset, a new one is built and cached. The getters are synchronized
 * on this object, so nested calls, such as the manager getter fetching the provider and cache,
 * re-enter the same lock. Dependencies come through these same getters, so the manager and handler
 * share the provider and cache that other callers hold.
 */
package com.instabug.library.featuresflags.di

import com.instabug.library.featuresflags.caching.FeatureFlagsCache
import com.instabug.library.featuresflags.caching.FeatureFlagsDbCache
import com.instabug.library.featuresflags.configs.DefaultConfigsHandler
import com.instabug.library.featuresflags.configs.DefaultFeatureFlagsConfigsProvider
import com.instabug.library.featuresflags.configs.FeatureFlagsConfigsHandler
import com.instabug.library.featuresflags.configs.FeatureFlagsConfigsProvider
import com.instabug.library.featuresflags.managers.FeatureFlagsManager
import com.instabug.library.featuresflags.managers.FeatureFlagsManagerImpl
import com.instabug.library.internal.storage.cache.dbv2.IBGDbManager
import com.instabug.library.util.threading.PoolProvider
import java.lang.ref.WeakReference

internal object FeaturesFlagServiceLocator {

    /**
     * Weak references do not keep instances alive, so two calls can return different instances
     * when nothing else held the first one in between.
     */
    private val featureFlagObjectMap: MutableMap<String, WeakReference<Any>> = mutableMapOf()

    @JvmStatic
    @Synchronized
    fun getFeatureFlagsManager(): FeatureFlagsManager {
        val key = FeatureFlagsManager::class.toString()
        return getIfKeyRefExist(key) as FeatureFlagsManager? ?: run {
                val featuresFlagsConfigsProvider = getFeaturesFlagsConfigsProvider()
                val featuresFlagDBManager = getFeaturesFlagDBManager()
                val orderedExecutor = PoolProvider.getInstance().orderedExecutor
                FeatureFlagsManagerImpl(featuresFlagsConfigsProvider, featuresFlagDBManager, orderedExecutor)
            }.also { saveRefValues(key, it) }
    }

    @JvmStatic
    @Synchronized
    fun getFeaturesFlagDBManager(): FeatureFlagsCache {
        val key = FeatureFlagsCache::class.toString()
        // The cached value is cast to FeatureFlagsDbCache under the FeatureFlagsCache key. Only
        // this getter stores that key, and it always stores a FeatureFlagsDbCache.
        return getIfKeyRefExist(key) as FeatureFlagsDbCache? ?: run {
                val dbManager = IBGDbManager.getInstance()
                FeatureFlagsDbCache(dbManager)
            }.also { saveRefValues(key, it) }
    }

    @JvmStatic
    @Synchronized
    fun getFeaturesFlagsConfigsHandler(): FeatureFlagsConfigsHandler {
        val key = FeatureFlagsConfigsHandler::class.toString()
        return getIfKeyRefExist(key) as FeatureFlagsConfigsHandler? ?: run {
                val featuresFlagsConfigsProvider = getFeaturesFlagsConfigsProvider()
                val featureFlagssManager = getFeatureFlagsManager()
                DefaultConfigsHandler(featuresFlagsConfigsProvider, featureFlagssManager)
            }.also { saveRefValues(key, it) }
    }

    @JvmStatic
    @Synchronized
    fun getFeaturesFlagsConfigsProvider(): FeatureFlagsConfigsProvider {
        val key = FeatureFlagsConfigsProvider::class.toString()
        return getIfKeyRefExist(key) as FeatureFlagsConfigsProvider? ?: run { DefaultFeatureFlagsConfigsProvider() }
            .also { saveRefValues(key, it) }
    }

    private fun getIfKeyRefExist(key: String): Any? {
        return featureFlagObjectMap[key]?.get()
    }

    private fun saveRefValues(key: String, keyInstance: Any) {
        featureFlagObjectMap[key] = WeakReference(keyInstance)
    }

    /**
     * After clearing, every getter builds a fresh instance on its next call.
     */
    fun reset() = featureFlagObjectMap.clear()
}
