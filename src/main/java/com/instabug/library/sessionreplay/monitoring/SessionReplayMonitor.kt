package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.internal.filestore.CreateDirectoryOperation
import com.instabug.library.internal.filestore.DeleteDirectoryOperation
import com.instabug.library.internal.filestore.OperationScopeBuilder
import com.instabug.library.internal.filestore.SpansDirectoryFactory
import com.instabug.library.internal.filestore.SpanSelector
import com.instabug.library.logscollection.LogsCollectionListener
import com.instabug.library.screenshot.analytics.AnalyticsEvent
import com.instabug.library.screenshot.subscribers.ScreenshotsAnalyticsEventBus
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigProvider
import com.instabug.library.sessionreplay.model.SrLog
import com.instabug.library.util.extenstions.ExtensionLogger
import com.instabug.library.util.threading.OrderedExecutorService
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable

/**
 * A Main monitoring component for IBG SR.
 */
internal class SessionReplayMonitor(
    private val executor: OrderedExecutorService,
    private val loggingMonitor: MonitoringLogController,
    private val dataStore: DataStore,
    private val directoryFactory: SpansDirectoryFactory,
    private val screenshotsAnalyticsEventBus: ScreenshotsAnalyticsEventBus,
    configurationsProvider: SessionReplayConfigProvider,
    garbageCollector: LogsCollectionListener,
) : MonitoringContract {

    // Indicates SR availability state pulled from configurations
    private var available: Boolean = configurationsProvider.isMonitoringAvailable
    /**
     * Holds the session id even while monitoring is unavailable, so that re-enabling through
     * applyAvailability can resume monitoring for the session already in progress.
     */
    private var currentSessionId: String? = null
    private var subscription: IBGDisposable? = null
    private var sessionData: MonitoringDirectory? = null

    /**
     * Every state change runs as a task on the executor under one TAG, so these tasks run in order
     * and the fields need no extra locking.
     */
    init {
        // Run garbage collection before start or restoration of the monitor
        // to clean up previous data.
        executor.execute(
            TAG
        ) {
            // A null directory leaves sessionData and the data store untouched, and garbage
            // collection still runs afterwards.
            directoryFactory()?.let {
                sessionData = it
                // Save session data to data store
                dataStore.initialize(it)
            }
            ExtensionLogger.log(
                "[Monitoring] Invoking garbage collector",
                "IBG-SR"
            )

            garbageCollector()
        }
    }
    private fun disposeSubscription() {
        subscription?.dispose()
        subscription = null
    }

    private fun shutdownComponents() {
        ExtensionLogger.log(
            "[Monitoring] Shutting down monitoring components",
            "IBG-SR"
        )
        // Shutdown dependencies if available
        loggingMonitor.shutdown()
        disposeSubscription()
        // Blocks the executor thread until the data store has drained its pending work, so the
        // directory deletion below does not race with writes into it.
        dataStore.shutdown().get() // Wait for pending data store operations to finish
        // The span id is cleared before the factory is called, so the directory deleted below is
        // the one the factory yields with no current span.
        directoryFactory.setCurrentSpanId(null)
        // sessionData is reassigned even when the factory returns null, so a shut-down monitor
        // never keeps a stale session directory.
        directoryFactory().let {
            sessionData = it
            if (it != null) DeleteDirectoryOperation().execute(it)
        }
    }

    override fun startSession(sessionId: String) {
        executor.execute(TAG) {
            handleSessionStarted(sessionId)
        }
    }

    override fun endSession() {
        executor.execute(TAG) {
            handleSessionEnded()
        }
    }

    override fun onNewEvent(data: Any) {
        // An unchecked cast: any data that is not an AnalyticsEvent throws ClassCastException on
        // the caller's thread, before anything is queued.
        forwardAnalyticsEvent(data as AnalyticsEvent)
    }

    // Enables or disables the monitor based on provided value
    private fun applyAvailability(isAvailable: Boolean) {
        ExtensionLogger.log(
            """
            [Monitoring] Handling configurations:
            Current availability: $available
            New availability: $isAvailable
        """.trimIndent(),
            "IBG-SR"
        )
        // ignore available flag if nothing changed
        if (isAvailable == available) return
        available = isAvailable
        if (isAvailable) {
            // If SR got re-enabled the monitor should
            // start from the current session ID
            currentSessionId?.let {
                startMonitoring(it)
            }
        } else {
            // Shutdown the monitor
            shutdownComponents()
        }
    }

    private fun handleSessionEnded() {
        ExtensionLogger.log(
            "[Monitoring] Session ended",
            "IBG-SR"
        )
        currentSessionId = null
        // When unavailable, components were already shut down by applyAvailability or
        // handleDisabled, so only the session id is cleared.
        if (available) {
            directoryFactory.setCurrentSpanId(null)
            sessionData = directoryFactory()
            dataStore.stopCurrentSpan()
            loggingMonitor.shutdown()
        }
    }

    private fun handleSessionStarted(sessionId: String) {
        // The monitor will start monitoring ony if it's enabled
        currentSessionId = sessionId
        ExtensionLogger.log(
            "[Monitoring] New session $sessionId started",
            "IBG-SR"
        )

        // If SR is enabled, we start monitoring
        if (available) {
            startMonitoring(sessionId)
        }
    }

    /*
     * Start monitoring the session by initializing
     * necessary components and storage directories
     * and start a new session for logging.
     * */
    private fun startMonitoring(sessionId: String) {
        ExtensionLogger.log(
            "[Monitoring] Initializing monitoring components",
            "IBG-SR"
        )
        // Start a session and its necessary sub-directories
        // for later use by different monitoring components
        directoryFactory.setCurrentSpanId(sessionId)
        sessionData = directoryFactory()
        loggingMonitor.startSession(sessionId)
        // Reuses an existing subscription, so restarting monitoring across sessions does not
        // register this monitor on the event bus more than once.
        subscription = subscription ?: screenshotsAnalyticsEventBus.subscribe(this)

        // Fails with IllegalArgumentException if the factory yields no directory even though a
        // span id was just set.
        val directory = requireNotNull(sessionData)
        OperationScopeBuilder(CreateDirectoryOperation())
            .onSpan(SpanSelector())
            .execute(directory)

        // Register the new session in the data store
        dataStore.startSpan(sessionId)
    }

    override fun setEnabled(enabled: Boolean) {
        executor.execute(TAG) {
            applyAvailability(enabled)
        }
    }

    override fun disable(
    ) {
        executor.execute(TAG) {
            handleDisabled()
        }
    }

    private fun handleDisabled() {
        ExtensionLogger.log(
            "[Monitoring] SR got disabled",
            "IBG-SR"
        )

        // Nullify session id, since the monitor isn't running
        currentSessionId = null
        // The available flag is left unchanged here, so the next startSession still starts
        // monitoring if it is true.
        shutdownComponents()
    }
    private fun cleanse() {
        ExtensionLogger.log(
            "[Monitoring] Cleansing monitoring data",
            "IBG-SR"
        )
        dataStore.cleanse()
    }

    override fun clearMonitoringData() {
        executor.execute(TAG) {
            cleanse()
        }
    }

    override fun logEvent(log: SrLog, i: Int) {
        executor.execute(TAG) {
            loggingMonitor.onLogEvent(log, i)
        }
    }

    override fun logCode(i: Int) {
        executor.execute(TAG) {
            loggingMonitor.onFlagEvent(i)
        }
    }

    override  fun logError(error: Throwable) {
        executor.execute(TAG) {
            loggingMonitor.onError(error)
        }
    }

    override fun logConfigurations(configurations: MonitoringConfigFlags) {
        executor.execute(TAG) {
            loggingMonitor.onConfigurationsChanged(configurations)
        }
    }

    /**
     * Public and not part of the contract. It hops onto the executor, so events are logged in
     * order with session start and end.
     */
    fun forwardAnalyticsEvent(event: AnalyticsEvent) {
        executor.execute(TAG) {
            forwardAnalyticsEventOnExecutor(event)
        }
    }

    private fun forwardAnalyticsEventOnExecutor(event: AnalyticsEvent) {
        loggingMonitor.onNewEvent(event)
    }


    companion object {
        private const val TAG = "sr-monitor-exec"
    }
}
