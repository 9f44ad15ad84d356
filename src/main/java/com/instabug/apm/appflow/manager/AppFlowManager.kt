package com.instabug.apm.appflow.manager

import com.instabug.apm.appStateDispacher.AppStateDispatcher
import com.instabug.apm.appStateDispacher.AppStateListener
import com.instabug.apm.appflow.configuration.AppFlowConfiguration
import com.instabug.apm.appflow.usecases.AppFlowUseCase
import com.instabug.apm.common.concurrent.ConcurrentErrorHandler
import com.instabug.apm.di.DependencyProvider
import com.instabug.apm.handler.session.SessionObserver
import com.instabug.apm.handler.session.SessionObserverRegistry
import com.instabug.apm.model.AppFlowModel
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessHandler
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessListener
import com.instabug.apm.v3_session_data_readiness.SessionDataReadinessProvider
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

/**
 * Coordinates the flow feature by pushing every public call onto an executor, so the mutable
 * fields are read and written only from executor tasks. When the feature is on, it registers a
 * session observer, an app-state listener and a session-readiness handler. When it is off, it
 * releases these and runs the disabled use case. Start, end, set-attribute and app-launch requests
 * each get a fresh use case from their provider inside the task, and a null use case makes the
 * request a no-op. initReadinessSync is the only call that blocks its caller.
 */
internal class AppFlowManager(
    private val startAppFlowUseCaseProvider: DependencyProvider<AppFlowUseCase<AppFlowModel>?>,
    private val endAppFlowUseCaseProvider: DependencyProvider<AppFlowUseCase<AppFlowModel>?>,
    private val setFlowAttributeUseCaseProvider: DependencyProvider<AppFlowUseCase<AppFlowModel>?>,
    private val appFlowDisabledUseCaseProvider: DependencyProvider<AppFlowUseCase<Unit>?>,
    private val appFlowAppLaunchUseCaseProvider: DependencyProvider<AppFlowUseCase<Unit>?>,
    private val appFlowConfigurationProvider: AppFlowConfiguration,
    private val sessionObserver: SessionObserver,
    private val appFlowAppStateEventListenerProvider: DependencyProvider<AppStateListener?>,
    private val appStateEventDispatcher: AppStateDispatcher,
    private val appFlowApmSessionReadinessHandlerProvider: DependencyProvider<SessionDataReadinessHandler?>,
    private val apmSessionLazyDataProvider: SessionDataReadinessProvider,
    private val executorProvider: DependencyProvider<ExecutorService>,
) : AppFlowController, SessionDataReadinessListener {
    /**
     * A non-null value means the app-state listener is registered with the dispatcher. Checking it
     * keeps the listener and readiness setup from being repeated.
     */
    private var appStateListener: AppStateListener? = null
    /**
     * A non-null value means this handler has been added to apmSessionLazyDataProvider, so it must
     * be removed before the field is cleared.
     */
    private var sessionReadinessHandler: SessionDataReadinessHandler? = null

    /**
     * The provider is called on every access, so no executor instance is cached in this class.
     */
    private val executor: ExecutorService
        get() = executorProvider()

    // ------------------------------------------------------------------
    // State functions
    // ------------------------------------------------------------------

    // called from the executor thread by onEnable()
    private fun startObservingIfEnabled() {
        // This path only ever starts observing, and it never tears anything down when the feature
        // is off.
        if (appFlowConfigurationProvider.enabled) {
            startObserving()
        }
    }

    // called from the executor thread by refreshEnabledState()
    private fun applyEnabledState() {
        // This is the only path that reacts to a disabled configuration with teardown.
        if (appFlowConfigurationProvider.enabled) startObserving() else handleDisabled()
    }

    // called from the executor thread by applyEnabledState() and startObservingIfEnabled()
    private fun startObserving() {
        // This sits outside the null check, so the session observer is registered again on each
        // call, while the listener and readiness setup below run only once until stopObserving
        // clears the field.
        SessionObserverRegistry.register(sessionObserver)
        if (appStateListener == null) {
            // If the provider returns null, the field stays null. The next call then asks the
            // provider again, while initReadiness is protected by its own null check.
            appStateListener = appFlowAppStateEventListenerProvider()
            appStateListener?.let { appStateEventDispatcher.register(it) }
            initReadiness()
        }
    }

    // called from the executor thread; releases all observing infra
    private fun stopObserving() {
        SessionObserverRegistry.unregister(sessionObserver)
        appStateListener?.let { appStateEventDispatcher.unregister(it) }
        // The field is cleared so a later startObserving fetches and registers a new listener.
        appStateListener = null
        releaseReadiness()
    }

    // called from the executor thread by startObserving() and initReadinessSync()
    private fun initReadiness() {
        // This guard lets both startObserving and initReadinessSync call in without adding a
        // second handler.
        if (sessionReadinessHandler == null) {
            sessionReadinessHandler = appFlowApmSessionReadinessHandlerProvider()
            sessionReadinessHandler?.let {
                apmSessionLazyDataProvider.addHandler(it)
            }
        }
    }

    // called from the executor thread
    private fun releaseReadiness() {
        sessionReadinessHandler?.let {
            apmSessionLazyDataProvider.removeHandler(it)
        }
        // The field is cleared so that enabling the feature again adds a fresh handler.
        sessionReadinessHandler = null
    }

    // called from the executor thread by applyEnabledState()
    private fun handleDisabled() {
        stopObserving()
        // Observing is stopped before the disabled use case runs.
        val disable: AppFlowUseCase<Unit>? = appFlowDisabledUseCaseProvider()
        disable?.invoke(Unit)
    }

    override fun onEnable() {
        executor.execute { startObservingIfEnabled() }
    }

    // blocks until the executor has run the readiness setup; failures are only reported
    override fun initReadinessSync() {
        // The calling thread waits on get() until the task has finished. Errors from submit or
        // get, such as a rejected task, an exception thrown inside the task or an interrupt, are
        // passed to ConcurrentErrorHandler and are not thrown to the caller.
        runCatching {
            executor.submit(Callable {
                // The enabled flag is read on the executor thread, so a disabled feature adds no
                // readiness handler.
                if (appFlowConfigurationProvider.enabled) {
                    initReadiness()
                }
            }).get()
        }.exceptionOrNull()?.let { ConcurrentErrorHandler.reportError(it) }
    }

    // ------------------------------------------------------------------
    // Feature toggle
    // ------------------------------------------------------------------

    override fun refreshEnabledState() {
        executor.execute { applyEnabledState() }
    }

    // ------------------------------------------------------------------
    // App launch
    // ------------------------------------------------------------------

    override fun onAppLaunch() {
        executor.execute { notifyAppLaunch() }
    }

    // called from the executor thread by onAppLaunch()
    private fun notifyAppLaunch() {
        // The use case is resolved when the task runs, not when onAppLaunch is called.
        val appLaunch: AppFlowUseCase<Unit>? = appFlowAppLaunchUseCaseProvider()
        appLaunch?.invoke(Unit)
    }

    override fun startFlow(name: AppFlowModel) {
        executor.execute {
            // A null from the provider silently drops this start request. The same pattern is used
            // for endFlow and setAttribute below.
            val startFlow: AppFlowUseCase<AppFlowModel>? =
                startAppFlowUseCaseProvider()
            startFlow?.invoke(name)
        }
    }

    override fun endFlow(name: AppFlowModel) {
        executor.execute {
            val endFlow: AppFlowUseCase<AppFlowModel>? =
                endAppFlowUseCaseProvider()
            endFlow?.invoke(name)
        }
    }

    override fun setAttribute(attribute: AppFlowModel) {
        executor.execute {
            val setAttr: AppFlowUseCase<AppFlowModel>? = setFlowAttributeUseCaseProvider()
            setAttr?.invoke(attribute)
        }
    }
}
