/*
 * Owns a fixed list of four crash-side plugins. init runs once because of the non-empty guard. It
 * creates and inits the plugins, forwards every core event to all of them, and wakes or sleeps
 * them with the app's foreground state. start and stop fan out to every plugin in list order.
 * Instabug's Builder calls init before start.
 */
package com.instabug.library.core.plugin

import android.content.Context
import com.instabug.anr.AnrPlugin
import com.instabug.bganr.BackgroundAnrPlugin
import com.instabug.commons.SdkPlugin
import com.instabug.commons.diagnostics.DiagnosticsEventDispatcher
import com.instabug.fatalhangs.FatalHangsManager
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.tracking.InstabugInternalTrackingDelegate
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's plugins (crash-side features): built when the SDK is built, then given the core's
 * lifecycle (init, start, foreground as wake, background as sleep) and every core event.
 */
object PluginsManager {
    private val plugins = CopyOnWriteArrayList<SdkPlugin>()
    private var subscription: IBGDisposable? = null

    @JvmStatic
    fun getPlugins(): List<SdkPlugin> = plugins

    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        // A second init returns early, so plugins are never built, subscribed or given app-state
        // callbacks twice.
        if (plugins.isNotEmpty()) return
        plugins.addAll(createPlugins())
        plugins.forEach { it.init(context) }
        // Each core event reaches the plugins in list order, on the posting thread.
        subscription = IBGCoreEventSubscriber.subscribe { event -> plugins.forEach { it.handleSdkCoreEvent(event) } }
        InstabugInternalTrackingDelegate.getInstance().addAppStateListener(
            object : InstabugInternalTrackingDelegate.AppStateListener {
                override fun onForeground() = plugins.forEach(SdkPlugin::wake)
                override fun onBackground() = plugins.forEach(SdkPlugin::sleep)
            }
        )
    }

    @JvmStatic
    fun start(context: Context) = plugins.forEach { it.start(context) }

    @JvmStatic
    fun stop() = plugins.forEach(SdkPlugin::stop)

    private fun createPlugins(): List<SdkPlugin> = listOf(DiagnosticsEventDispatcher(), FatalHangsManager(), AnrPlugin(), BackgroundAnrPlugin())
}
