/*
 * Boots APM entirely in init: the activity callbacks feed one UI-trace handler plus the WebView
 * tracer, and screen loading, the app-state dispatcher and app flows are started. The core event
 * bus then drives config refresh and session hand-off. The public methods forward cross-platform
 * calls to the UI-trace handler, the screen-loading manager and the feature checker.
 */
package com.instabug.apm

import android.app.Activity
import android.app.Application
import com.instabug.apm.configuration.cp.FeatureAvailabilityCallback
import com.instabug.apm.configuration.cp.FeatureAvailabilityChecker
import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.handler.session.SessionObserverRegistry
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.screenloading.di.ScreenLoadingServiceLocator
import com.instabug.apm.uitrace.activitycallbacks.ActivityCallbacks
import com.instabug.apm.uitrace.di.UiTraceServiceLocator
import com.instabug.apm.webview.webview_trace.handler.WebViewEventCallbacks
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.common.Session
import com.instabug.library.settings.SettingsManager
import org.json.JSONObject
import java.util.WeakHashMap

/**
 * APM as it runs: made on the first cross-platform call, it starts every part. It registers the activity lifecycle
 * callbacks with the application and the UI-trace handler of the platform (native, or the host's screens), starts
 * screen loading, app flows and the app-state events, and follows the core's sessions and features response.
 */
class ApmImplementationProvider internal constructor() {
    private val activityCallbacks = UiTraceServiceLocator.getActivityCallbacks()
    /**
     * Read once, so the handler choice below stays fixed for this instance's life.
     */
    private val isNativePlatform = SettingsManager.getInstance().getEarlyCurrentPlatform() == 2

    init {
        (ApmDependencies.getContext() as Application).registerActivityLifecycleCallbacks(activityCallbacks)
        // When isNativePlatform holds, the native handler is used; otherwise the cross-platform
        // one.
        val uiTraceHandler = if (isNativePlatform) UiTraceServiceLocator.nativeUiTraceHandler else UiTraceServiceLocator.cpUiTraceHandler
        activityCallbacks.addCallbacks(uiTraceHandler)
        uiTraceHandler.registerSessionObserver()
        activityCallbacks.addCallbacks(WebViewTracesOfUiTraces)
        ScreenLoadingServiceLocator.getManager()?.startIfEnabled()
        ApmDependencies.appStateDispatcher.startListening()
        // App flows are enabled before the launch is reported to them.
        ApmDependencies.appFlowManager.onEnable()
        ApmDependencies.appFlowManager.onAppLaunch()
        // Subscribed last, so events posted before construction ends are not seen here.
        IBGCoreEventSubscriber.subscribe(::onCoreEvent)
    }

    private fun onCoreEvent(event: IBGSdkCoreEvent) {
        // Only FeaturesFetched and SessionStarted are handled; a session start with no running
        // session does nothing, and otherwise observers get a Session carrying only its id.
        when (event) {
            is IBGSdkCoreEvent.FeaturesFetched -> ApmDependencies.getBackgroundExecutor().execute {
                // Runs on the background executor; an unparsable or null response reaches every
                // parser as null, so each parser must accept it.
                val response = runCatching { JSONObject(event.response) }.getOrNull()
                ApmDependencies.configurationParsers.forEach { it.parse(response) }
                // Screen loading and app flows refresh after all the parsers have run, so they
                // read the new settings.
                ScreenLoadingServiceLocator.getManager()?.syncFeature()
                ApmDependencies.appFlowManager.refreshEnabledState()
            }
            is IBGSdkCoreEvent.Session.SessionStarted -> InstabugCore.getRunningSession()?.let { SessionObserverRegistry.onNewSession(CoreSession(it.id)) }
            else -> Unit
        }
    }

    fun startUiTrace(screenName: String, microTimeStamp: Long, traceId: Long) {
        // Always goes to the cross-platform handler, whichever handler init picked.
        UiTraceServiceLocator.cpUiTraceHandler.onScreenChanged(screenName, microTimeStamp, traceId)
    }

    fun endScreenLoading(timeStampMicro: Long, uiTraceId: Long) {
        // The screen-loading calls do nothing when the manager is null.
        ScreenLoadingServiceLocator.getManager()?.recordTimes(timeStampMicro, uiTraceId)
    }

    fun reportScreenLoading(startTimeStampMicro: Long, durationMicro: Long, uiTraceId: Long) {
        ScreenLoadingServiceLocator.getManager()?.recordStages(startTimeStampMicro, durationMicro, uiTraceId)
    }

    fun isFeatureEnabled(feature: String, apiName: String, callback: FeatureAvailabilityCallback) =
        FeatureAvailabilityChecker.checkFeatureAvailable(feature, apiName, callback)

    fun isFeatureEnabled(feature: String, apiName: String): Boolean = FeatureAvailabilityChecker.isFeatureAvailable(feature, apiName)

    /**
     * Exposes only the running session's id to the session observers.
     */
    private class CoreSession(override val id: String) : Session

    /** The WebViews shown while a UI trace runs are traced under it, until its screen pauses. */
    private object WebViewTracesOfUiTraces : ActivityCallbacks {
        /**
         * Weak keys let a finished activity and its entry be collected; every access takes the
         * map's lock because WeakHashMap isn't thread-safe.
         */
        private val listeners = WeakHashMap<Activity, WebViewEventCallbacks>()

        override fun onActivityResumed(activity: Activity, timeMetric: EventTimeMetricCapture, traceId: Long) {
            val listener = ApmDependencies.createWebViewTraceListener(traceId)
            // A previous listener for the same activity, left by a resume with no pause between,
            // is stopped and unregistered before the new one is added.
            synchronized(listeners) { listeners.put(activity, listener) }?.let(::stop)
            ApmDependencies.webViewTraceManager.addListener(listener)
        }

        override fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {
            // A pause with no stored listener does nothing.
            synchronized(listeners) { listeners.remove(activity) }?.let(::stop)
        }

        private fun stop(listener: WebViewEventCallbacks) {
            listener.stopTracing()
            ApmDependencies.webViewTraceManager.removeListener(listener)
        }
    }
}
