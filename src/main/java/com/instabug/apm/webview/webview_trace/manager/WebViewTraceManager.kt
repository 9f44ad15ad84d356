/*
 * Controls WebView tracing. It registers listeners with WebViewDispatcher while tracing is
 * enabled, and it gates the enable switch behind a chain of APM configuration checks. Every public
 * call is posted to the executor, so calls take effect in the order they were submitted only if
 * that executor runs tasks one at a time. Listeners are kept in a synchronized set with weak keys.
 * When the configurations report tracing as disabled, the saver's caches are cleared and every
 * tracked listener is unregistered.
 */
package com.instabug.apm.webview.webview_trace.manager

import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.di.DependencyProvider
import com.instabug.apm.logger.internal.APMLogger
import com.instabug.apm.webview.dispatch.WebViewDispatcher
import com.instabug.apm.webview.webview_trace.configuration.WebViewConfigurations
import com.instabug.apm.webview.webview_trace.handler.WebViewEventCallbacks
import com.instabug.apm.webview.webview_trace.handler.WebViewTraceSaver
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executor

internal class WebViewTraceManager(
    private val webViewTraceConfigurations: WebViewConfigurations,
    private val apmConfigurations: ApmConfigurationProvider,
    private val handlerProvider: DependencyProvider<WebViewTraceSaver>,
    private val loggerProvider: DependencyProvider<APMLogger>,
    private val executor: Executor
) : WebViewTraceController {

    /**
     * Tracks the registered listeners so they can be unregistered together. The keys are weak, so
     * a listener that nothing else references can drop out of this set without removeListener.
     */
    private val listeners: MutableSet<WebViewEventCallbacks> =
        Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<WebViewEventCallbacks, Boolean>()))

    /**
     * Does not switch tracing off by itself. It only runs the cleanup, which acts only if the
     * configurations already report tracing as disabled.
     */
    override fun disable() {
        executor.execute {
            enableWebViewTrace()
        }
    }

    override fun addListener(listener: WebViewEventCallbacks) {
        executor.execute {
            // A listener added while tracing is disabled is neither registered nor tracked, so
            // enabling tracing later does not pick it up.
            if (webViewTraceConfigurations.enabled) {
                WebViewDispatcher.register(listener)
                listeners.add(listener)
            }
        }
    }

    override fun removeListener(listener: WebViewEventCallbacks) {
        executor.execute {
            // Removal has no enabled check, so it still unregisters a listener after tracing was
            // turned off.
            WebViewDispatcher.unregister(listener)
            listeners.remove(listener)
        }
    }

    override fun setEnabled(isEnabled: Boolean) {
        executor.execute {
            // The checks run in order, and the first one that fails logs its warning. The request
            // is applied only when the company feature, APM, auto UI traces, screen-loading
            // availability and enablement, and the WebView feature flag all pass.
            when {
                !apmConfigurations.isFeatureEnabledForCompany -> {
                    loggerProvider().warn(
                        "setWebViewsEnabled wasn’t called as" +
                                " the feature seems to be disabled for your company on Instabug. Please contact Instabug’s support team from your dashboard for more information."
                    )
                }

                !apmConfigurations.isApmEnabled -> {
                    loggerProvider().warn("setWebViewsEnabled wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.instabug.com/reference#enable-or-disable-apm")
                }

                !apmConfigurations.isAutoUiTraceEnabled -> {
                    loggerProvider().warn("setWebViewsEnabled wasn't called. Please make sure to enable Auto UI Traces first by following the instructions at this link: https://docs.instabug.com/reference/enable-or-disable-auto-ui-trace")
                }

                // If screen loading is not available, the request drops to the outer else branch
                // and is rejected with the account warning.
                apmConfigurations.isScreenLoadingAvailable -> {
                    when {
                        !apmConfigurations.isScreenLoadingEnabled -> {
                            loggerProvider().warn("setWebViewsEnabled wasn't called. Please make sure to enable Screen Loading first by following the instructions at this link: https://docs.instabug.com/reference/enable-or-disable-screen-loading")
                        }

                        webViewTraceConfigurations.featureEnabled -> {
                            // This is the only branch that changes state. return@execute ends the
                            // task right after applying.
                            applyEnabled(isEnabled); return@execute
                        }

                        else -> {
                            loggerProvider().warn("setWebViewsEnabled wasn’t called as the feature seems to be disabled for your Instabug company account. Please contact support for more information.")
                        }
                    }
                }

                else -> {
                    loggerProvider().warn("setWebViewsEnabled wasn’t called as the feature seems to be disabled for your Instabug company account. Please contact support for more information.")
                }
            }
        }
    }

    private fun applyEnabled(isEnabled: Boolean) {
        // isReady is written before the cleanup check, so that check sees whatever effect the new
        // value has on enabled.
        webViewTraceConfigurations.isReady = isEnabled
        enableWebViewTrace()
    }

    // Once tracing is disabled, clears the saved traces and unregisters every tracked listener.
    private fun enableWebViewTrace() {
        if (!webViewTraceConfigurations.enabled) {
            // The saved traces are cleared before the listeners are dropped.
            handlerProvider().clearCaches()
            // Each listener is unregistered before clear(), so the dispatcher keeps none that this
            // manager has stopped tracking.
            listeners.forEach { cb -> WebViewDispatcher.unregister(cb) }
            listeners.clear()
        }
    }
}
