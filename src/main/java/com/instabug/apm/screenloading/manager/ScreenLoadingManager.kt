/*
 * Turns screen loading tracking on or off from configuration, taking either a native path (a repo
 * plus a handler built from it) or a cross-platform trace handler, and registers the chosen
 * handler with the composite activity callbacks. The three nullable fields hold whatever is
 * attached, and the attach methods create each object only once, so repeated starts add no
 * duplicate callbacks. startIfEnabled, syncFeature, cacheTraces, recordEvent and recordTimes run
 * their work on the executor. recordStages and finishScreenLoading call the trace handler directly
 * on the caller's thread.
 */
package com.instabug.apm.screenloading.manager

import android.app.Activity
import android.content.Context
import com.instabug.apm.cache.handler.uitrace.UiTraceCacheHandler
import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.di.DependencyProvider
import com.instabug.apm.logger.internal.APMLogger
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.sanitization.SanitizationValidator
import com.instabug.apm.screenloading.handler.ScreenLoadingHandler2
import com.instabug.apm.screenloading.handler.ScreenLoadingHandlerPlugin
import com.instabug.apm.screenloading.repo.ScreenLoadingRepo
import com.instabug.apm.uitrace.activitycallbacks.CompositeUiTraceActivityCallbacks
import com.instabug.apm.util.logError
import com.instabug.library.factory.Factory
import com.instabug.library.factory.ParameterizedFactory
import com.instabug.library.settings.SettingsManager
import java.util.concurrent.Executor

internal class ScreenLoadingManager(
    private val configurationProvider: ApmConfigurationProvider,
    private val executor: Executor,
    private val settingsManager: SettingsManager,
    private val nativeScreenLoadingHandlerFactoryProvider: DependencyProvider<out ParameterizedFactory<ScreenLoadingRepo, ScreenLoadingHandler2>>,
    private val cpScreenLoadingHandlerProvider: DependencyProvider<out ScreenLoadingHandlerPlugin>,
    private val compositeApmUiTraceActivityCallbacks: CompositeUiTraceActivityCallbacks,
    private val nativeScreenLoadingRepoFactory: Factory<out ScreenLoadingRepo>,
    private val cacheHandler: UiTraceCacheHandler,
    private val logger: APMLogger,
    private val contextProvider: DependencyProvider<Context>,
    private val endScreenLoadingValidatorProvider: DependencyProvider<out SanitizationValidator<Unit>>
) : ScreenLoadingFeature {

    /**
     * Set only on the native path, from the repo in screenLoadingRepo; releaseHandlers nulls it.
     */
    private var screenLoadingHandler: ScreenLoadingHandler2? = null
    private var screenLoadingRepo: ScreenLoadingRepo? = null
    /**
     * Set only by attachTraceHandler on the non-native path, so calls through it do nothing while
     * the native path is active.
     */
    private var traceHandler: ScreenLoadingHandlerPlugin? = null

    // Platform 2 takes the native screen loading path
    private val isNativePlatform: Boolean
        get() = settingsManager.getEarlyCurrentPlatform() == 2

    /**
     * Gets a fresh validator from the provider on every read and checks it with Unit; it is read
     * only inside executor tasks.
     */
    private val isSanitizationPassed
        get() = endScreenLoadingValidatorProvider.invoke().isValid(Unit)

    /**
     * Only ever starts the feature; unlike syncFeature, it never tears anything down when the
     * feature is disabled.
     */
    override fun startIfEnabled() {
        executor.execute {
            if (configurationProvider.isScreenLoadingEnabled) {

                startFeature()
            }
        }
    }

    /**
     * When disabled, stopFeature releases both paths and clears the UI trace cache.
     */
    override fun syncFeature() {
        executor.execute {
            if (configurationProvider.isScreenLoadingEnabled) {
                startFeature()
            } else {
                stopFeature()
            }
        }
    }

    /**
     * Acts on whichever of the repo and trace handler is attached. flushAll turns open screens
     * into durations before the trace is cached, and any exception is logged rather than thrown.
     */
    override fun cacheTraces() {
        executor.execute {
            runCatching {
                screenLoadingRepo?.flushAll()
                traceHandler?.cacheTrace()
            }.onFailure {
                logger.logError("An error occurred while caching screenLoading traces", it)
            }
        }
    }

    /**
     * Starts the feature based on the current platform.
     * On the native platform, it attaches the repository and its handler;
     * otherwise, it attaches the cross-platform handler.
     */
    override fun startFeature() {
        // Factory, provider or callback registration failures are logged here instead of escaping
        // to the caller or executor thread.
        runCatching {
            if (isNativePlatform) {
                attachRepo()
            } else {
                attachTraceHandler()
            }
        }.onFailure {
            logger.logError("Error while starting ScreenLoading feature", it)
        }
    }

    override fun finishScreenLoading() {
        traceHandler?.endTrace()
    }

    override fun recordEvent(
        event: Class<out Activity>?,
        timeMetric: EventTimeMetricCapture?
    ) {
        executor.execute {
            if (isSanitizationPassed) {
                // A null activity class or metric is dropped silently, and screenLoadingHandler is
                // null unless the native path was attached.
                if (event != null && timeMetric != null)
                    screenLoadingHandler?.endScreenLoadingForClass(event, timeMetric)
            }
        }
    }

    override fun recordTimes(
        startTime: Long?,
        endTime: Long?
    ) {
        executor.execute {
            if (isSanitizationPassed) {
                if ((startTime != null) && (endTime != null))
                    traceHandler?.reportEndScreenLoading(startTime, endTime)
            }
        }
    }

    /**
     * Unlike recordTimes, this method runs no sanitization check and does not go through the
     * executor.
     */
    override fun recordStages(startTime: Long?, ttfdStartTime: Long?, ttidDuration: Long?) {
        if ((ttidDuration != null) && (startTime != null) && (ttfdStartTime != null)) {
            traceHandler?.reportScreenLoading(startTime, ttfdStartTime, ttidDuration)
        }
    }

    /**
     * The null guard keeps a second start from adding callbacks again. An existing handler keeps
     * the repo it was created with.
     */
    private fun attachRepoHandler(repo: ScreenLoadingRepo) {
        if (screenLoadingHandler == null) {
            val handlerFactory = nativeScreenLoadingHandlerFactoryProvider.invoke()
            screenLoadingHandler = handlerFactory.create(repo).also { handler ->
                compositeApmUiTraceActivityCallbacks.addCallbacks(handler)
            }
        }
    }

    /**
     * Reuses an existing repo, so a restart keeps its open screens.
     */
    private fun attachRepo() {
        if (screenLoadingRepo == null) {
            screenLoadingRepo = nativeScreenLoadingRepoFactory.create()
        }
        screenLoadingRepo?.let { repo ->
            attachRepoHandler(repo)
        }
    }

    private fun attachTraceHandler() {
        if (traceHandler == null) {
            traceHandler = cpScreenLoadingHandlerProvider.invoke().also { handler ->
                compositeApmUiTraceActivityCallbacks.addCallbacks(handler)
            }
        }
    }

    /**
     * The callbacks are removed before the field is nulled, so the old handler stops receiving
     * activity events.
     */
    private fun detachTraceHandler() {
        traceHandler?.let { handler ->
            compositeApmUiTraceActivityCallbacks.removeCallbacks(handler)
        }
        traceHandler = null
    }

    private fun releaseHandlers() {
        screenLoadingHandler?.let { handler ->
            compositeApmUiTraceActivityCallbacks.removeCallbacks(handler)
        }
        // clear drops open screens without computing their durations, unlike flushAll in
        // cacheTraces.
        screenLoadingRepo?.clear()
        screenLoadingHandler = null
        screenLoadingRepo = null
    }

    private fun stopFeature() {
        // Steps run in order inside one runCatching, so an exception in an earlier step skips the
        // later ones, such as the cache clear.
        runCatching {
            releaseHandlers()
            detachTraceHandler()
            cacheHandler.clearCache()
        }.onFailure {
            logger.logError("Error while stopping screenLoading feature", it)
        }
    }
}
