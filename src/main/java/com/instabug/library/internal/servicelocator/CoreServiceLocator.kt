/*
 * Central holder of the SDK core's shared objects: preference-backed delegates, session cache
 * directories, the network diagnostics manager and session replay monitoring. Lazy properties and
 * lock-guarded builders create instances once, while the start functions build a fresh instance on
 * each call and replace the old one. Preferences are looked up through the SDK's application
 * context on every access, so before a context exists reads give defaults and writes are dropped.
 * Session replay's monitor, data controller and event subscription are built together under the
 * object's lock and share one data store.
 */
package com.instabug.library.internal.servicelocator

import android.content.Context
import com.instabug.commons.caching.WatchedSessionCacheDirectory
import com.instabug.library.Instabug
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.interactionstracking.UINodeTransformer
import com.instabug.library.interactionstracking.ViewUINode
import com.instabug.library.internal.sharedpreferences.PreferencesPropertyFactory
import com.instabug.library.logscollection.DataWatcher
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
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.internal.storage.AttachmentManager
import com.instabug.library.screenshot.subscribers.ScreenshotsAnalyticsEventBus
import com.instabug.library.sessionV3.cache.SessionCacheManager
import com.instabug.library.sessionreplay.monitoring.MonitoringContract
import com.instabug.library.sessionreplay.monitoring.MonitoringDataStore
import com.instabug.library.sessionreplay.monitoring.MonitoringDirectory
import com.instabug.library.sessionreplay.monitoring.MonitoringLogController
import com.instabug.library.sessionreplay.monitoring.MonitoringLogMapper
import com.instabug.library.sessionreplay.monitoring.MonitoringSessionDataController
import com.instabug.library.sessionreplay.monitoring.SessionReplayMonitor
import com.instabug.library.sessionreplay.monitoring.SessionsGarbageCollector
import com.instabug.library.util.Throttler
import com.instabug.library.visualusersteps.ReproConfigurationsProvider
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
        // A getter, not a stored field: a delegate made before the SDK has a context starts using
        // the preferences once it has one.
        private val preferences
            get() = Instabug.getApplicationContext()?.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            val prefs = preferences ?: return defaultValue
            // Only a missing key gives the default, not a stored value.
            if (!prefs.contains(key)) return defaultValue
            // Returned as stored. Values written through setValue's text branch come back as
            // strings, e.g. a Double 2.5 reads as "2.5".
            return prefs.all[key] as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // Without preferences the write is dropped.
            val editor = preferences?.edit() ?: return
            // Boolean, Int, Long and Float keep their preference types. Null removes the key, so
            // the next read gives the default. Anything else is stored as its toString() text.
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
        // The factory keeps this lambda and calls it on each access, so its properties see null
        // until the SDK has a context.
        Instabug.getApplicationContext()?.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
    }

    private val reproScreenshotsCacheDir by lazy { WatchedSessionCacheDirectory("repro_screenshots") }

    /**
     * Handed out only as a DataWatcher, so callers just register watchers and consent to
     * cleansing.
     */
    private val hubDataWatcher by lazy { WatchedSessionCacheDirectory("hub") }

    /** The repro steps' screenshots, one folder per session. */
    @JvmStatic
    fun getReproScreenshotsCacheDir(): WatchableSpansCacheDirectory = reproScreenshotsCacheDir

    /** The logs hub's data, one folder per session. */
    @JvmStatic
    fun getHubDataWatcher(): DataWatcher = hubDataWatcher

    /**
     * Volatile lets the unlocked first check in getNetworkDiagnosticsManager see a fully built
     * manager. The second check, inside the lock, stops two threads from each creating one.
     */
    @Volatile
    private var diagnosticsManager: NetworkDiagnosticsManager? = null

    /** Counts the SDK's requests for the network diagnostics callback. */
    @JvmStatic
    fun getNetworkDiagnosticsManager(): NetworkDiagnosticsManager =
        diagnosticsManager ?: synchronized(this) { diagnosticsManager ?: createNetworkDiagnosticsManager().also { diagnosticsManager = it } }

    /** Builds the manager for the SDK's start, over the started app's preferences, and starts it. */
    @JvmStatic
    fun startNetworkDiagnostics() = synchronized(this) {
        // Always builds and starts a new manager, replacing any earlier one, including one the
        // getter made lazily.
        createNetworkDiagnosticsManager().also { diagnosticsManager = it }.start()
    }

    /**
     * Each call wires a new manager to the shared pool's ordered, scheduled and main executors and
     * to a preferences cache that reads the context when needed.
     */
    private fun createNetworkDiagnosticsManager(): NetworkDiagnosticsManager = NetworkDiagnosticsManagerImpl(
        PoolProvider.getInstance().orderedExecutor,
        NetworkDiagnosticsConfigImpl(),
        SharedPreferencesNetworkDiagnosticsCache(Instabug::getApplicationContext),
        PoolProvider.getInstance().scheduledExecutor,
        PoolProvider.getInstance().mainExecutor,
    )

    /** Session replay's monitor, built at the SDK's start; null before. */
    @Volatile
    internal var sessionReplayMonitor: MonitoringContract? = null
        private set

    /** Hands the monitored sessions' data ("sra") to the sessions' sync; null before the SDK's start. */
    @Volatile
    internal var sessionReplayDataController: MonitoringSessionDataController? = null
        /**
         * Built in the same start call, over the same data store as the monitor.
         */
        private set

    /**
     * Touched only inside the synchronized start function, so the next start can dispose this
     * subscription.
     */
    private var sessionReplayMonitoring: IBGDisposable? = null

    /**
     * Builds session replay's monitor for the SDK's start, with the stored session replay configurations, over span
     * files in the internal file store; it follows the core's sessions and the fetched monitoring availability.
     */
    @JvmStatic
    fun startSessionReplayMonitoring() = synchronized(this) {
        // Disposing first keeps one subscription: otherwise a second start would leave the old
        // monitor still receiving events.
        sessionReplayMonitoring?.dispose()
        // A lambda rather than one factory: it is called twice, so the data store and the monitor
        // get separate factory instances. Both resolve the context and attachments folder when
        // used.
        val directoryFactory = { MonitoringDirectory.MonitoringDirectoryFactory(Instabug::getApplicationContext, AttachmentManager::getAttachmentInternalDirectory) }
        val executor = PoolProvider.getInstance().orderedExecutor
        val dataStore = MonitoringDataStore(executor, Throttler(PoolProvider.getInstance().scheduledExecutor), directoryFactory())
        // Reads the configurations on each call, so a later features response changes repro
        // behavior without rebuilding.
        val reproConfigurations = object : ReproConfigurationsProvider {
            override val isReproStepsEnabled get() = sessionReplayConfigurations.isReproStepsEnabled()
            override fun isReproScreenshotsAvailable() = sessionReplayConfigurations.isReproScreenshotsAvailable
        }
        // The log controller, garbage collector and monitor all share the one data store built
        // above.
        val monitor = SessionReplayMonitor(
            executor, MonitoringLogController(dataStore, reproConfigurations), dataStore, directoryFactory(),
            ScreenshotsAnalyticsEventBus, sessionReplayConfigurations, SessionsGarbageCollector(SessionCacheManager(), dataStore)
        )
        sessionReplayDataController = MonitoringSessionDataController(dataStore, MonitoringLogMapper())
        sessionReplayMonitor = monitor
        sessionReplayMonitoring = IBGCoreEventSubscriber.subscribe { event ->
            when (event) {
                // Forwarded only when the core reports a running session, whose id keys the
                // monitored session; otherwise ignored.
                IBGSdkCoreEvent.Session.SessionStarted -> InstabugCore.getRunningSession()?.let { monitor.startSession(it.id) }
                // Ending needs no id. Every features fetch re-applies the latest monitoring
                // availability, and other events do nothing.
                IBGSdkCoreEvent.Session.SessionFinished -> monitor.endSession()
                is IBGSdkCoreEvent.FeaturesFetched -> monitor.setEnabled(sessionReplayConfigurations.isMonitoringAvailable)
                else -> Unit
            }
        }
    }
    /** The views that a screenshot masks: the private ones and those of the capture types set. */
    internal fun getComposedViewsFilter(): ViewsFilter =
        CompositeViewsFilter(CaptureTypeRegistry.getTypes() + ViewsFilter.create(ViewsFilter.PRIVATE))

    internal fun getUiNodesTransformer(): UINodeTransformer = UINodeTransformer(::ViewUINode)

    /** The ids of the SDK's own views that screenshots leave out; the SDK shows none over the app's screens yet. */
    @JvmStatic
    fun getIgnoredViewsIds(): IntArray = IntArray(0)
}
