/*
 * Wires APM's parts by hand. Almost every collaborator is a lazy property, built on first access
 * and shared afterwards, while the few factory functions build a new object per call. The storage
 * pieces share one DatabaseManager and one preferences file. Each configuration object is shared
 * between the handlers that read it and the parser that fills it. App flows, WebView traces and
 * app-state dispatch each get their own named executor.
 */
package com.instabug.apm.di

import android.content.Context
import android.content.SharedPreferences
import com.instabug.apm.ApmImplementationProvider
import com.instabug.apm.appStateDispacher.AppStateDispatcher
import com.instabug.apm.appflow.AppFlowReadinessHandler
import com.instabug.apm.appflow.AppFlowSessionStartListener
import com.instabug.apm.appflow.AppFlowStateHandler
import com.instabug.apm.appflow.configuration.AppFlowConfigParser
import com.instabug.apm.appflow.configuration.PreferencesAppFlowStore
import com.instabug.apm.appflow.handler.AppFlowDatabaseHandler
import com.instabug.apm.appflow.manager.AppFlowManager
import com.instabug.apm.appflow.model.AppFlowAttributeContentValuesMapper
import com.instabug.apm.appflow.model.AppFlowContentValuesMapper
import com.instabug.apm.appflow.model.AppFlowCursorParser
import com.instabug.apm.appflow.usecases.AppFlowUseCase
import com.instabug.apm.appflow.usecases.AppLaunchAppFlowUseCase
import com.instabug.apm.appflow.usecases.AppStateAppFlowUseCase
import com.instabug.apm.appflow.usecases.DisableAppFlowUseCase
import com.instabug.apm.appflow.usecases.EndAppFlowUseCase
import com.instabug.apm.appflow.usecases.ForegroundEvents
import com.instabug.apm.appflow.usecases.NewSessionAppFlowUseCase
import com.instabug.apm.appflow.usecases.SetFlowAttributeUseCase
import com.instabug.apm.appflow.usecases.StartAppFlowUseCase
import com.instabug.apm.cache.handler.session.SessionMetaDataCacheHandler
import com.instabug.apm.cache.handler.uitrace.UiTraceCacheHandler
import com.instabug.apm.compose.compose_spans.configuration.ComposeSpansConfiguration
import com.instabug.apm.compose.compose_spans.configuration.ComposeSpansConfigurationParser
import com.instabug.apm.compose.compose_spans.handler.ComposeSpansDatabaseHandler
import com.instabug.apm.compose.compose_spans.handler.ComposeSpansHandler
import com.instabug.apm.compose.compose_spans.handler.ComposeSpansManager
import com.instabug.apm.compose.compose_spans.model.transform.ComposeSpansContentValuesMapper
import com.instabug.apm.compose.compose_spans.model.transform.ComposeSpansCursorParser
import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.configuration.ApmConfigurationProviderImpl
import com.instabug.apm.configuration.ConfigurationParser
import com.instabug.apm.configuration.PersistentPreferencesPropertyFactory
import com.instabug.apm.configuration.SharedPreferencesPropertyFactory
import com.instabug.apm.handler.session.SessionObserverRegistry
import com.instabug.apm.handler.uitrace.uiloading.UiLoadingMetricHandler
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.APMNetworkLog
import com.instabug.apm.model.AppFlowModel
import com.instabug.apm.networkinterception.APMNetworkLogWrapper
import com.instabug.apm.networkinterception.configuration.NetworkInterceptionConfig
import com.instabug.apm.networkinterception.external_network_trace.W3CExternalTraceInfoFactory
import com.instabug.apm.networkinterception.external_network_trace.W3CFormatDetailsProvider
import com.instabug.apm.networkinterception.repository.NetworkInterceptionRepository
import com.instabug.apm.networkinterception.repository.NetworkLogSnapshot
import com.instabug.apm.networkinterception.sanitization.InstabugRequestSanitizerFactory
import com.instabug.apm.networkinterception.sanitization.SanitizerChainFactory
import com.instabug.apm.networkinterception.sanitization.UserDefinedSanitizerFactory
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessProvider
import com.instabug.apm.webview.vital.WebVitalsBridge
import com.instabug.apm.webview.webview_trace.configuration.WebViewTraceConfigParser
import com.instabug.apm.webview.webview_trace.configuration.WebViewTraceConfiguration
import com.instabug.apm.webview.webview_trace.flow.CompositeFlow
import com.instabug.apm.webview.webview_trace.flow.SessionFlow
import com.instabug.apm.webview.webview_trace.flow.ThresholdFlow
import com.instabug.apm.webview.webview_trace.flow.ViewEventFlow
import com.instabug.apm.webview.webview_trace.handler.DefaultWebViewTraceRepository
import com.instabug.apm.webview.webview_trace.handler.DefaultWebViewTraceSaver
import com.instabug.apm.webview.webview_trace.handler.WebViewEventCallbacks
import com.instabug.apm.webview.webview_trace.handler.WebViewTraceAggregator
import com.instabug.apm.webview.webview_trace.handler.WebViewTraceDatabaseHandler
import com.instabug.apm.webview.webview_trace.handler.WebViewTraceHandlerFactory
import com.instabug.apm.webview.webview_trace.handler.WebViewTraceListener
import com.instabug.apm.webview.webview_trace.manager.WebViewTraceManager
import com.instabug.apm.webview.webview_trace.model.VitalsJsonMapper
import com.instabug.apm.webview.webview_trace.model.WebViewTraceCacheMapper
import com.instabug.apm.webview.webview_trace.util.UrlSchemeNormalizer
import com.instabug.apm.webview.webview_trace.util.WebViewSizeResolver
import com.instabug.library.Instabug
import com.instabug.library.core.eventbus.AppStateEvent
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.map.Mapper
import com.instabug.library.networkv2.utils.IBGDomainProvider
import com.instabug.library.util.LimitConstraintApplier
import com.instabug.library.util.threading.PoolProvider
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * APM's dependency graph, built on first use over the context that Instabug was built with. Each named executor is
 * one thread, so the work of one part runs in order.
 */
object ApmDependencies {
    /** This process's launch; flows of other launches are left behind. */
    val appLaunchId: String = UUID.randomUUID().toString()

    /**
     * One shared monitor object, handed out by getServiceLocatorLock so that all callers
     * synchronize on the same instance.
     */
    private val serviceLocatorLock = Any()
    /**
     * Maps each name to its executor. Only getExecutor fills it, and nothing here removes an
     * executor or shuts one down.
     */
    private val executors = ConcurrentHashMap<String, ExecutorService>()

    /**
     * Lazy, so the context is first needed at first access rather than when the object loads. If
     * getContext throws, the lazy stays unset and the next access tries again.
     */
    private val preferences: SharedPreferences by lazy {
        getContext().getSharedPreferences(ApmConfigurationProviderImpl.PREFERENCES_NAME, Context.MODE_PRIVATE)
    }
    /**
     * One provider shared by the app-flow, compose-span, WebView and W3C pieces below, so all of
     * them consult the same switches.
     */
    private val configurationProvider by lazy { ApmConfigurationProviderImpl(preferences) }
    private val logger by lazy { APMLogger2() }
    /**
     * The single database manager behind the UI-loading, session metadata, app-flow, compose-span
     * and WebView stores.
     */
    private val dbManager by lazy { DatabaseManager(getContext()) }
    private val uiLoadingCache by lazy { UiTraceCacheHandler(dbManager) }
    private val sessionMetaData by lazy { SessionMetaDataCacheHandler(dbManager) }
    private val implementation by lazy { ApmImplementationProvider() }

    /**
     * Throws IllegalStateException with this message when Instabug.getApplicationContext() is
     * null; every lazy that needs a context fails the same way.
     */
    @JvmStatic
    fun getContext(): Context = checkNotNull(Instabug.getApplicationContext()) { "APM needs Instabug to be built first" }

    @JvmStatic
    fun provideApmImplementation(): ApmImplementationProvider = implementation

    @JvmStatic
    fun getExecutor(name: String): ExecutorService = executors.getOrPut(name) {
        // Each executor runs its tasks on one thread named after the key; for example,
        // getExecutor("app-flows") runs on "IBG-APM-app-flows". Later calls with that name get the
        // executor already in the map.
        Executors.newSingleThreadExecutor { Thread(it, "IBG-APM-$name") }
    }

    @JvmStatic
    fun getBackgroundExecutor(): ExecutorService = getExecutor("apm-background")

    @JvmStatic
    fun getServiceLocatorLock(): Any = serviceLocatorLock

    internal fun getPreferences(): SharedPreferences = preferences

    @JvmStatic
    fun getApmConfigurationProvider(): ApmConfigurationProvider = configurationProvider

    @JvmStatic
    fun getApmLogger(): APMLogger2 = logger

    @JvmStatic
    fun getDatabaseManager(): DatabaseManager = dbManager

    @JvmStatic
    fun getUiLoadingMetricCacheHandler(): UiTraceCacheHandler = uiLoadingCache

    /** A new handler for each screen. */
    @JvmStatic
    fun getUiLoadingMetricHandler(): UiLoadingMetricHandler = UiLoadingMetricHandler()

    @JvmStatic
    fun getSessionMetaDataCacheHandler(): SessionMetaDataCacheHandler = sessionMetaData

    // App flows
    val appStateDispatcher by lazy { AppStateDispatcher(getExecutor("app-state")) }
    val sessionDataReadinessProvider by lazy { SessionDataReadinessProvider() }
    /**
     * One app-flow configuration is shared by the use cases, the manager and AppFlowConfigParser,
     * so parsed limits reach the start use case's trims.
     */
    private val appFlowConfiguration by lazy {
        PreferencesAppFlowStore(configurationProvider, LimitConstraintApplier(), SharedPreferencesPropertyFactory(preferences))
    }
    /**
     * One database handler serves all app-flow use cases, with mappers for flow rows and attribute
     * rows and a cursor parser.
     */
    private val appFlowHandler by lazy {
        AppFlowDatabaseHandler(dbManager, logger, AppFlowContentValuesMapper(), AppFlowAttributeContentValuesMapper(), AppFlowCursorParser())
    }
    /**
     * A getter rather than a lazy: each read looks up the map, which returns the same
     * single-thread executor for this name.
     */
    private val appFlowExecutor get() = getExecutor("app-flows")
    /**
     * Use cases read the launch id through this provider; the value is a val, so it stays fixed
     * for the process.
     */
    private val launchId = { appLaunchId }

    internal val appFlowManager by lazy {
        // Null until SessionObserverRegistry sees its first session, which makes the start use
        // case skip its per-session trim.
        val sessionId = { SessionObserverRegistry.currentSession?.id }
        // Checked at each flow start, so a flow records whether the last dispatched app-state
        // event was a background event at the moment it begins.
        val isBackground = { appStateDispatcher.lastAppStateEvent is AppStateEvent.BackgroundAppStateEvent }
        // Start, end, attribute and the two app-state use cases are built once here, and their
        // providers return those same instances. The disable, launch and new-session use cases are
        // built anew on each provider call.
        val start: AppFlowUseCase<AppFlowModel> =
            StartAppFlowUseCase(appFlowHandler, appFlowConfiguration, logger, sessionId, launchId, isBackground)
        val end: AppFlowUseCase<AppFlowModel> = EndAppFlowUseCase(appFlowHandler, appFlowConfiguration, logger, launchId)
        val attribute: AppFlowUseCase<AppFlowModel> = SetFlowAttributeUseCase(appFlowHandler, appFlowConfiguration, logger, launchId)
        // One class serves both directions, told apart by the boolean: false for the foreground
        // instance, true for the background one.
        val foreground: AppFlowUseCase<ForegroundEvents> = AppStateAppFlowUseCase(appFlowHandler, false, launchId)
        val background: AppFlowUseCase<Unit> = AppStateAppFlowUseCase(appFlowHandler, true, launchId)
        // The session listener, the app-state handler and the readiness handler all get the
        // app-flows executor, so their work runs one task at a time in submission order.
        AppFlowManager(
            startAppFlowUseCaseProvider = { start },
            endAppFlowUseCaseProvider = { end },
            setFlowAttributeUseCaseProvider = { attribute },
            appFlowDisabledUseCaseProvider = { DisableAppFlowUseCase(appFlowHandler) },
            appFlowAppLaunchUseCaseProvider = { AppLaunchAppFlowUseCase(appFlowHandler, launchId) },
            appFlowConfigurationProvider = appFlowConfiguration,
            sessionObserver = AppFlowSessionStartListener({ appFlowExecutor }, { NewSessionAppFlowUseCase(appFlowHandler, launchId) }),
            appFlowAppStateEventListenerProvider = { AppFlowStateHandler({ foreground }, { background }, appFlowExecutor) },
            appStateEventDispatcher = appStateDispatcher,
            appFlowApmSessionReadinessHandlerProvider = { AppFlowReadinessHandler(appFlowExecutor, appFlowHandler) },
            apmSessionLazyDataProvider = sessionDataReadinessProvider,
            executorProvider = { appFlowExecutor }
        )
    }

    // Compose spans
    private val composeSpansConfiguration by lazy {
        // Takes both a plain and a persistent preferences-property factory over the same
        // preferences file.
        ComposeSpansConfiguration(configurationProvider, LimitConstraintApplier(),
            SharedPreferencesPropertyFactory(preferences), PersistentPreferencesPropertyFactory(preferences))
    }

    @JvmStatic
    internal val composeSpansHandler: ComposeSpansHandler by lazy {
        // Shares one SessionMetaDataCacheHandler with the WebView trace saver; that handler keeps
        // each feature's counters in separate columns of one per-session row.
        ComposeSpansManager(
            ComposeSpansDatabaseHandler(dbManager, ComposeSpansContentValuesMapper(), ComposeSpansCursorParser(), logger),
            sessionMetaData, composeSpansConfiguration, logger
        )
    }

    // WebView traces
    private val webViewConfiguration by lazy {
        // Read by the repository, the saver, the threshold flow, the size resolver and the
        // manager, and filled by WebViewTraceConfigParser.
        WebViewTraceConfiguration(configurationProvider, LimitConstraintApplier(), SharedPreferencesPropertyFactory(preferences))
    }
    private val webViewExecutor get() = getExecutor("web-view-traces")
    /**
     * One saver is shared by the repository and the manager. The manager gets it through a lambda,
     * so building the manager does not by itself build the saver.
     */
    private val webViewTraceSaver by lazy {
        DefaultWebViewTraceSaver(WebViewTraceDatabaseHandler(dbManager, logger), sessionMetaData, webViewConfiguration, logger)
    }
    /**
     * The third argument is a factory: each call builds fresh flows and a fresh aggregator, so no
     * flow state carries over between aggregators.
     */
    internal val webViewTraceRepository by lazy {
        DefaultWebViewTraceRepository(
            webViewConfiguration, webViewTraceSaver,
            {
                // The page-load flow also tells when the page's vitals may be observed.
                val pageLoad = SessionFlow()
                // The same SessionFlow instance sits inside the composite and is also passed on
                // its own, so both see one state.
                WebViewTraceAggregator(CompositeFlow(listOf(ViewEventFlow(), ThresholdFlow(webViewConfiguration), pageLoad)), pageLoad)
            },
            WebViewTraceCacheMapper(VitalsJsonMapper.create()), HashMap()
        )
    }
    /**
     * Works on the web-view-traces executor, the same one each listener gets, so WebView saving
     * and event handling share one thread and one order.
     */
    internal val webViewTraceManager by lazy {
        WebViewTraceManager(webViewConfiguration, configurationProvider, { webViewTraceSaver }, { logger }, webViewExecutor)
    }

    /** The listener of the WebViews shown during one UI trace. */
    internal fun createWebViewTraceListener(uiTraceId: Long): WebViewEventCallbacks = WebViewTraceListener(
        uiTraceId, webViewTraceRepository,
        WebViewSizeResolver({ getContext().resources.displayMetrics }, webViewConfiguration),
        WebVitalsBridge(), WebViewTraceHandlerFactory(webViewTraceRepository, webViewExecutor),
        webViewExecutor, Executor { PoolProvider.postMainThreadTask(it) }, UrlSchemeNormalizer()
    )

    // Network interception
    internal val networkInterceptionRepository by lazy { NetworkInterceptionRepository() }
    /**
     * Not lazy, so the object exists from load, but each method reads preferences only when
     * called.
     */
    private val networkInterceptionConfig = object : NetworkInterceptionConfig {
        // Sanitization is on unless the key is stored false.
        override fun isSanitizationEnabled() = preferences.getBoolean(KEY_NETWORK_SANITIZATION_ENABLED, true)
        // A missing set reads as empty, so no query names are configured by default.
        override fun getSanitizationQueries(): Set<String> =
            preferences.getStringSet(KEY_NETWORK_SANITIZATION_QUERIES, null) ?: emptySet()
    }
    /**
     * Feeds the W3C factory whole seconds and a non-negative random int. toSeconds truncates, so
     * 5,999 ms becomes 5 s. Random.nextInt(Int.MAX_VALUE) returns 0 up to Int.MAX_VALUE - 1.
     */
    private val traceInfoFactory by lazy {
        W3CExternalTraceInfoFactory(configurationProvider, W3CFormatDetailsProvider(
            { TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) }, { Random.nextInt(Int.MAX_VALUE) }
        ))
    }

    /** A new capture of one network request. */
    internal fun createNetworkLogWrapper() = APMNetworkLogWrapper(traceInfoFactory)

    /**
     * Built from two factories: InstabugRequestSanitizerFactory, configured by the network config
     * and domain provider, and the user-defined sanitizer factory.
     */
    internal val sanitizerChainFactory by lazy {
        SanitizerChainFactory(
            InstabugRequestSanitizerFactory(networkInterceptionConfig, IBGDomainProvider),
            UserDefinedSanitizerFactory(object : Mapper<APMNetworkLog, NetworkLogSnapshot> {
                // User-defined sanitizing sees only a snapshot holding the log's URL, not the
                // whole log.
                override fun map(from: APMNetworkLog) = NetworkLogSnapshot(from.url)
            }, configurationProvider, networkInterceptionRepository, logger)
        )
    }

    /** The parsers of APM's parts of the features response. */
    val configurationParsers: List<ConfigurationParser> by lazy {
        // Each parser writes into the same configuration object its handlers read, so parsing the
        // features response updates them directly.
        listOf(AppFlowConfigParser(appFlowConfiguration), ComposeSpansConfigurationParser(composeSpansConfiguration),
            WebViewTraceConfigParser(webViewConfiguration))
    }

    /**
     * Preference keys read by networkInterceptionConfig from the APM preferences file.
     */
    const val KEY_NETWORK_SANITIZATION_ENABLED = "network_sanitization_enabled"
    const val KEY_NETWORK_SANITIZATION_QUERIES = "network_sanitization_queries"
}
