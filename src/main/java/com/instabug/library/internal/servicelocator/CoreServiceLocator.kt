package com.instabug.library.internal.servicelocator

import android.content.Context
import com.instabug.library.Instabug
import com.instabug.library.interactionstracking.UINodeTransformer
import com.instabug.library.interactionstracking.ViewUINode
import com.instabug.library.internal.sharedpreferences.PreferencesPropertyFactory
import com.instabug.library.networkDiagnostics.caching.SharedPreferencesNetworkDiagnosticsCache
import com.instabug.library.networkDiagnostics.configuration.NetworkDiagnosticsConfigImpl
import com.instabug.library.networkDiagnostics.manager.NetworkDiagnosticsManager
import com.instabug.library.networkDiagnostics.manager.NetworkDiagnosticsManagerImpl
import com.instabug.library.screenshot.instacapture.CaptureTypeRegistry
import com.instabug.library.screenshot.instacapture.CompositeViewsFilter
import com.instabug.library.screenshot.instacapture.ViewsFilter
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigProvider
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigs
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.threading.PoolProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A preferences key with its default value. */
class PrefKey<T>(val key: String, val defaultValue: T)

/** The SDK core's shared instances. */
object CoreServiceLocator {

    /** A property kept in the core's preferences under the key, with the key's default. */
    fun <T> corePref(prefKey: PrefKey<T>): ReadWriteProperty<Any?, T> = corePref(prefKey.key, prefKey.defaultValue)

    /** The session replay settings, updated from each features response. */
    val sessionReplayConfigurations: SessionReplayConfigProvider by lazy { SessionReplayConfigs() }

    /** A property kept in the core's ("instabug") preferences under the key, with its default. */
    fun <T> corePref(key: String, defaultValue: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
        private val preferences
            get() = Instabug.getApplicationContext()?.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            val prefs = preferences ?: return defaultValue
            if (!prefs.contains(key)) return defaultValue
            return prefs.all[key] as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val editor = preferences?.edit() ?: return
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                null -> editor.remove(key)
                else -> editor.putString(key, value.toString())
            }
            editor.apply()
        }
    }

    /** Makes properties kept in the core's ("instabug") preferences. */
    fun corePrefFactory(): PreferencesPropertyFactory = PreferencesPropertyFactory {
        Instabug.getApplicationContext()?.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
    }

    @Volatile
    private var diagnosticsManager: NetworkDiagnosticsManager? = null

    /** Counts the SDK's requests for the network diagnostics callback. */
    @JvmStatic
    fun getNetworkDiagnosticsManager(): NetworkDiagnosticsManager =
        diagnosticsManager ?: synchronized(this) { diagnosticsManager ?: createNetworkDiagnosticsManager().also { diagnosticsManager = it } }

    /** Builds the manager for the SDK's start, over the started app's preferences, and starts it. */
    @JvmStatic
    fun startNetworkDiagnostics() = synchronized(this) {
        createNetworkDiagnosticsManager().also { diagnosticsManager = it }.start()
    }

    private fun createNetworkDiagnosticsManager(): NetworkDiagnosticsManager = NetworkDiagnosticsManagerImpl(
        PoolProvider.getInstance().orderedExecutor,
        NetworkDiagnosticsConfigImpl(),
        SharedPreferencesNetworkDiagnosticsCache(Instabug::getApplicationContext),
        PoolProvider.getInstance().scheduledExecutor,
        PoolProvider.getInstance().mainExecutor,
    )

    /** The views that a screenshot masks: the private ones and those of the capture types set. */
    internal fun getComposedViewsFilter(): ViewsFilter =
        CompositeViewsFilter(CaptureTypeRegistry.getTypes() + ViewsFilter.create(ViewsFilter.PRIVATE))

    internal fun getUiNodesTransformer(): UINodeTransformer = UINodeTransformer(::ViewUINode)

    /** The ids of the SDK's own views that screenshots leave out; the SDK shows none over the app's screens yet. */
    @JvmStatic
    fun getIgnoredViewsIds(): IntArray = IntArray(0)
}
