/*
 * Starts and configures the SDK through the shared SdkManager singleton. startEngine must run
 * first. It turns the app key into an SdkConfig and tears down a running instance whose base URL
 * differs. It then stores the trimmed URL in Pack.baseUrl, wires the manager's context, tracker,
 * collectors and channel, and launches their coroutines. The other helpers read that singleton
 * afterwards, creating an empty manager when none exists. MarigoldHandler gives callers a success
 * or failure callback shape.
 */
package com.belmefen.sdk

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import androidx.appcompat.R
import androidx.media3.common.Rating
import com.belmefen.sdk.internal.device.DeviceStore
import com.belmefen.sdk.internal.device.DeviceTokenRequest
import com.belmefen.sdk.internal.device.WrapperDetailsRequest
import com.belmefen.sdk.internal.message.TokenRefreshLogger
import com.belmefen.sdk.internal.notification.ActivityCallbackHandler
import com.belmefen.sdk.internal.notification.ActivityTracker
import com.belmefen.sdk.internal.notification.ActivityTrackerCoroutine
import com.belmefen.sdk.internal.notification.ChannelCoroutine
import com.belmefen.sdk.internal.notification.ContextHolder
import com.belmefen.sdk.internal.notification.DebugInfoCoroutine
import com.belmefen.sdk.internal.notification.Device
import com.belmefen.sdk.internal.notification.EventCollector
import com.belmefen.sdk.internal.notification.InAppNotificationManager
import com.belmefen.sdk.internal.notification.IntegrationType
import com.belmefen.sdk.internal.notification.MessageCache
import com.belmefen.sdk.internal.notification.SdkConfig
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.internal.tasks.KeyDecoder
import com.belmefen.sdk.internal.tasks.RetryTaskCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.belmefen.sdk.internal.network.Pack
import java.lang.ref.WeakReference

class Marigold {


    /**
     * Result callback pair: onSuccess receives a possibly null value and onFailure a possibly null
     * error.
     */
    interface MarigoldHandler<T> {
        fun onSuccess(value: T?)

        fun onFailure(error: Error?)
    }


    @Keep
    companion object {
        /**
         * Builds a WrapperDetailsRequest from name and version and hands it, with the manager's
         * scope and WrapperResponseHandler, to the call labelled set_wrapper_details.
         */
        private fun setWrapper(name: String, version: String) {
            if (SdkManager.instance == null) {
                SdkManager.instance = SdkManager()
            }
            val manager = SdkManager.instance!!
            Rating.a(
                manager.scope,
                "set_wrapper_details",
                WrapperDetailsRequest(name, version),
                null,
                WrapperResponseHandler,
                12
            )
        }

        /** The tracker of the running SDK, if it was started. */
        @JvmStatic
        fun getActivityTracker(): ActivityTracker? = SdkManager.instance?.activityTracker

        /**
         * Without a context stored by startEngine, this only logs and returns. Otherwise it
         * launches a RetryTaskCoroutine for the token request, with TokenRefreshLogger as its
         * listener.
         */
        @JvmStatic
        fun setDeviceToken(token: String?) {
            if (SdkManager.instance == null) {
                SdkManager.instance = SdkManager()
            }
            val manager = SdkManager.instance!!
            if (manager.context == null) {
                if (SdkManager.instance == null) {
                    SdkManager.instance = SdkManager()
                }
                Log.d("Marigold", "SDK must be started before setting token")
                return
            }
            if (SdkManager.instance == null) {
                SdkManager.instance = SdkManager()
            }
            val scope = SdkManager.instance!!.scope
            val request = DeviceTokenRequest(token)
            scope.launch(CoroutineName("set_token")) { RetryTaskCoroutine(request, TokenRefreshLogger, null).run() }
        }

        /**
         * Can run more than once. The tracker and its lifecycle callbacks are set up only when
         * this call creates the tracker, but a new in-app manager and channel coroutine are
         * started on every call.
         */
        @JvmStatic
        fun startEngine(context: Context, appKey: String) {
            val config = SdkConfig(appKey)
            // After the sdkKey: prefix, the rest is decoded to JSON and must hold a non-empty key,
            // otherwise IllegalArgumentException is thrown. A key without the prefix is used as
            // the API key unchanged.
            if (appKey.startsWith("sdkKey:")) {
                val keyData = KeyDecoder.decode(appKey.removePrefix("sdkKey:"))
                    ?: throw IllegalArgumentException("Error decoding SDK key")
                val key = keyData.optString("key")
                if (key.isEmpty()) {
                    throw IllegalArgumentException("SDK key missing data")
                }
                config.apiKey = key
                if (keyData.has("integration_type")) {
                    val integrationType = keyData.optString("integration_type")
                    // Every integration_type except shared_service maps to SAILTHRU, including
                    // unknown values. Without the field, the region keeps SdkConfig's default.
                    config.region = when (integrationType) {
                        "shared_service" -> IntegrationType.SHARED_SERVICE
                        "sailthru", "carnival" -> IntegrationType.SAILTHRU
                        else -> IntegrationType.SAILTHRU
                    }
                }
                if (keyData.has("url")) {
                    config.url = keyData.optString("url")
                }
            } else {
                config.apiKey = appKey
            }

            var url = config.url
            // A running instance pointed at another URL is torn down before restarting
            if (!Pack.baseUrl.equals(url, ignoreCase = true) && SdkManager.instance != null) {
                // Teardown cancels child coroutines, unregisters the old tracker, drops in-app,
                // channel and device state, and empties the message cache, so the restart below
                // rebuilds from scratch.
                val manager = SdkManager.create()
                manager.scope.coroutineContext.cancelChildren()
                val application = manager.context as Application?
                application?.unregisterActivityLifecycleCallbacks(manager.activityTracker)
                manager.inAppNotificationManager?.activityReference = WeakReference(null)
                manager.inAppNotificationManager?.job?.cancel("Closing in-app notification manager")
                manager.activityTracker = null
                manager.channel.cancel()
                manager.channelJob?.cancel()
                manager.channelJob = null
                // A cancelled channel cannot be reused, so a new one takes its place.
                manager.channel = Channel()
                // Clearing the singleton makes the code below create a fresh SdkManager.
                SdkManager.instance = null
                DeviceStore.current = null
                R.string.b().registered.set(false)
                val messageCache = MessageCache.messageCache
                synchronized(messageCache) {
                    messageCache.clear()
                }
                MessageCache.unreadMessageCount = 0
                MessageCache.pendingIds.clear()
                MessageCache.dismissedMessages.clear()
            }
            // Only one trailing slash is trimmed: "a/b/" becomes "a/b".
            if (url.endsWith("/")) {
                url = url.substring(0, url.length - 1)
            }
            Pack.baseUrl = url

            val applicationContext = context.applicationContext
            if (SdkManager.instance == null) {
                SdkManager.instance = SdkManager()
            }
            val manager = SdkManager.instance!!
            manager.config = config
            manager.context = applicationContext.applicationContext
            // This is captured before the tracker is filled in. A second start with the same URL
            // therefore keeps the old tracker and skips its handler, coroutine and lifecycle
            // registration.
            val trackerIsNew = manager.activityTracker == null
            manager.activityTracker = manager.activityTracker ?: ActivityTracker()
            // The in-app manager is replaced on each call, while an existing event collector and
            // context holder are kept.
            manager.inAppNotificationManager = InAppNotificationManager()
            if (manager.eventCollector == null) {
                manager.eventCollector = EventCollector()
            }
            if (manager.contextHolder == null) {
                manager.contextHolder = ContextHolder(applicationContext.applicationContext)
            }
            val tracker = manager.activityTracker
            if (tracker != null && trackerIsNew) {
                tracker.handler = ActivityCallbackHandler()
                if (SdkManager.instance == null) {
                    SdkManager.instance = SdkManager()
                }
                SdkManager.instance!!.scope.launch(block = ActivityTrackerCoroutine(tracker, null))
            }
            // The job is kept so that a later teardown can cancel this channel coroutine.
            manager.channelJob = manager.scope.launch(CoroutineName("st_sdk_channel"), block = ChannelCoroutine(manager, null))
            // This cast throws if the application context is not an Application.
            val application = context.applicationContext as Application
            if (trackerIsNew) manager.activityTracker?.let { application.registerActivityLifecycleCallbacks(it) }
        }

        /**
         * Blocks the calling thread until DebugInfoCoroutine returns its string.
         */
        @Throws(InterruptedException::class)
        private fun debugInfo(): String {
            return runBlocking(block = DebugInfoCoroutine(null))
        }

        private fun getDevice(): Device {
            return R.string.b()
        }
    }
}
