/*
 * Robolectric tests cover the messaging SDK's push handling, message screen, message stream and
 * in-app banner. Each runs inside a Sailthru fixture closed by use, which exposes the app, a local
 * message server and waitFor polling. Pushes go through the FCM service created by class name, and
 * message screens open from MessageActivity.intentForMessage. Results are read from shadow
 * notifications, WebView shadows, local broadcasts, the session event DAO and the window manager's
 * root views. Banner timing is driven by advancing the main looper's clock.
 */
package com.belmefen.sdk

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.webkit.WebView
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belmefen.sdk.internal.notification.MessageCache
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.enums.ImpressionType
import com.belmefen.sdk.model.Message
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pritazo.sailthrusdkflutter.sailthru_sdk.Sailthru
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    /**
     * The service class is loaded by name and built with Robolectric's service controller, so
     * onCreate runs before the cast to FirebaseMessagingService.
     */
    private fun fcm(): FirebaseMessagingService = Robolectric.buildService(
        @Suppress("UNCHECKED_CAST") (Class.forName("com.belmefen.sdk.internal.FcmService") as Class<Service>)
    ).create().get() as FirebaseMessagingService

    /**
     * Each pair is put into the Bundle as a string extra; RemoteMessage reads them as the
     * message's data.
     */
    private fun push(vararg data: Pair<String, String>) = fcm().onMessageReceived(RemoteMessage(Bundle().apply {
        data.forEach { putString(it.first, it.second) }
    }))

    /**
     * runBlocking waits for the suspending DAO query, so each waitFor poll sees the current rows.
     */
    private fun sessionEvents() = runBlocking { SdkManager.create().database.value.sessionEventDao().sessionEvents() }

    /**
     * Adds message m1, titled Hello, to the server and returns the JSONObject so tests can put
     * more fields on it.
     */
    private fun Sailthru.hello() = JSONObject().put("id", "m1").put("title", "Hello").put("text", "Hi there").also { server.addMessage(it) }

    /**
     * Collects each UNREAD_MESSAGE_COUNT from MESSAGE_COUNT_UPDATE broadcasts sent after
     * registration, or -1 when the extra is missing.
     */
    private fun Sailthru.unreadCounts() = ArrayList<Int>().also { counts ->
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { counts += intent.getIntExtra("UNREAD_MESSAGE_COUNT", -1) }
        }, IntentFilter("com.belmefen.sdk.MESSAGE_COUNT_UPDATE"))
    }

    @Test
    fun newTokenIsSentToTheDevice() = Sailthru().use { dart ->
        fcm().onNewToken("token-1")
        // The new token is expected to reach the device record as token-1.
        assertTrue(dart.waitFor { dart.device().optString("token") == "token-1" })
    }

    @Test
    fun pushIsPostedWithTheActionsOfItsCategory() = Sailthru().use { dart ->
        push("title" to "Sale", "alert" to "Half price", "_nid" to "n1", "category" to "st_cat_yes_no")
        // single() fails if the push posted no notification or more than one.
        val posted = shadowOf(dart.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Sale", posted.extras.getString("android.title"))
        // Category st_cat_yes_no must add the actions Yes and No, in that order.
        assertEquals(listOf("Yes", "No"), posted.actions.map { it.title.toString() })
    }

    @Test
    fun tapOpensTheMessageAndStartsTheSessionFromTheNotification() = Sailthru().use { dart ->
        dart.hello()
        push("title" to "News", "alert" to "Read it", "_nid" to "n2", "_st" to "{\"mid\":\"m1\"}")
        val posted = shadowOf(dart.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // savedIntent is the intent inside the notification's PendingIntent; building its activity
        // plays out the tap.
        val tap = shadowOf(posted.contentIntent).savedIntent
        val trampoline = Robolectric.buildActivity(Class.forName(tap.component!!.className).asSubclass(Activity::class.java), tap).create().get()
        // That activity must finish at once, having started MessageActivity.
        assertTrue(trampoline.isFinishing)
        assertEquals(MessageActivity::class.java.name, shadowOf(dart.app).nextStartedActivity.component!!.className)
        // The process lifecycle is moved by hand: ON_START must log the tap as a session event and
        // send update_device, and ON_STOP must log session_end.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(dart.waitFor { sessionEvents().any { it.notification_id == "n2" && it.notification_action == "notification_tapped" } })
        assertTrue(dart.waitFor { dart.server.received("device").isNotEmpty() }) // update_device
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(dart.waitFor { sessionEvents().any { it.code.value == "session_end" } })
    }

    @Test
    fun messageScreenLoadsTheMessageAndMarksItRead() = Sailthru().use { dart ->
        dart.hello()
        // Registered before the screen opens, so the 0 broadcast when m1 is read is caught.
        val counts = dart.unreadCounts()
        val screen = Robolectric.buildActivity(MessageActivity::class.java, MessageActivity.intentForMessage(dart.app, null, "m1")).setup().get()
        val web = screen.findViewById<WebView>(com.alneto.on_app.R.id.webView)
        assertTrue(dart.waitFor { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("Hello") == true })
        assertTrue(dart.waitFor { 0 in counts })
        assertEquals("Hello", screen.actionBar!!.title.toString())
        // The read call must carry m1 as the first entry of message_ids.
        assertEquals("m1", dart.server.received("read").single().getJSONArray("message_ids").getString(0))
    }

    @Test
    fun messageHtmlResolvesRelativeLinksAgainstTheServer() = Sailthru().use { dart ->
        dart.hello()
        val screen = Robolectric.buildActivity(MessageActivity::class.java, MessageActivity.intentForMessage(dart.app, null, "m1")).setup().get()
        val web = screen.findViewById<WebView>(com.alneto.on_app.R.id.webView)
        assertTrue(dart.waitFor { shadowOf(web).lastLoadDataWithBaseURL != null })
        // The base url is the server url plus a trailing slash, so relative links resolve under
        // it.
        assertEquals(dart.server.url() + "/", shadowOf(web).lastLoadDataWithBaseURL.baseUrl)
    }

    @Test
    fun aFailingImageInAMessageLeavesTheMessageShown() = Sailthru().use { dart ->
        dart.hello()
        val screen = Robolectric.buildActivity(MessageActivity::class.java, MessageActivity.intentForMessage(dart.app, null, "m1")).setup().get()
        val web = screen.findViewById<WebView>(com.alneto.on_app.R.id.webView)
        assertTrue(dart.waitFor { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("Hello") == true })
        val image = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(dart.server.url() + "/images/missing.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // An HTTP 500 for a subresource, not the main frame, is fed straight to the WebView
        // client.
        shadowOf(web).webViewClient.onReceivedHttpError(web, image, android.webkit.WebResourceResponse("image/png", null, 500, "Server Error", emptyMap(), null))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // After a second of idling, the error layout must still be at alpha 0, so the message
        // stays shown.
        assertEquals(0f, screen.errorLayout.alpha)
    }

    @Test
    fun streamRecordsImpressionsAndReadMarks() = Sailthru().use { dart ->
        val message = Message(dart.hello())
        JSONObject().put("id", "m2").put("title", "Two").also { dart.server.addMessage(it) }
        MessageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, message)
        assertTrue(dart.waitFor { sessionEvents().any { it.code.value == "message_detail_view" && it.message_id == "m1" } })
        // Registered after m1 and m2 exist: marking m1 read must broadcast 1 unread, namely m2.
        val counts = dart.unreadCounts()
        MessageStream.setMessageRead(message)
        assertTrue(dart.waitFor { 1 in counts })
        assertTrue(message.read)
    }

    @Test
    fun pushedMessageShowsAnInAppBannerThatOpensIt() = Sailthru().use { dart ->
        dart.hello()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        push("title" to "New", "alert" to "A message", "_st" to "{\"mid\":\"m1\"}")
        assertTrue(dart.waitFor { bannerOf(activity) != null })
        // Clicking the banner must start MessageActivity from the host activity.
        bannerOf(activity)!!.performClick()
        assertEquals(MessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun bannerShowsTheMessageImageAndReportsItsDismissal() = Sailthru().use { dart ->
        dart.hello().put("card_image_url", dart.server.url() + "/images/m1.png")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        push("title" to "New", "alert" to "A message", "_st" to "{\"mid\":\"m1\"}")
        // Waits until the banner's first child, an ImageView, holds a BitmapDrawable with a
        // decoded bitmap.
        assertTrue(dart.waitFor { ((bannerOf(activity) as android.view.ViewGroup?)?.getChildAt(0) as ImageView?)?.drawable.let { it is BitmapDrawable && it.bitmap != null } })
        // Exactly one image request reached the server, for the path given in card_image_url.
        assertEquals("/images/m1.png", dart.server.received("images").single().getString("path"))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7)) // the banner hides itself
        assertTrue(dart.waitFor { bannerOf(activity) == null && "m1" in MessageCache.dismissedIds })
    }

    @Test
    fun bannerWhoseImageIsAtHandIsAddedOnce() = Sailthru().use { dart ->
        val thrown = ArrayList<Throwable>() // what the main thread's coroutines throw
        // Exceptions thrown on the main thread land in this handler instead of the runner, so the
        // test can assert there were none.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> thrown += e }
        try {
            dart.hello().put("card_image_url", "") // no "http": the default image comes back at once
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            push("title" to "New", "alert" to "A message", "_st" to "{\"mid\":\"m1\"}")
            assertTrue(dart.waitFor { bannerOf(activity) != null })
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(listOf<Throwable>(), thrown)
        } finally {
            // Reset in finally, so a failed assertion does not leave the handler on the thread for
            // later tests.
            Thread.currentThread().uncaughtExceptionHandler = null
        }
    }

    @Test
    fun bannerHiddenBeforeItsImageArrivesStaysHidden() = Sailthru().use { dart ->
        val closedPort = java.net.ServerSocket(0).use { it.localPort } // the image fails after its retries
        dart.hello().put("card_image_url", "http://localhost:$closedPort/m1.png")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        push("title" to "New", "alert" to "A message", "_st" to "{\"mid\":\"m1\"}")
        assertTrue(dart.waitFor { bannerOf(activity) != null })
        val image = (bannerOf(activity) as android.view.ViewGroup).getChildAt(0) as ImageView
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7))
        assertTrue(dart.waitFor { bannerOf(activity) == null && "m1" in MessageCache.dismissedIds })
        // Once the retries end, the default image lands in the already hidden banner, and idling
        // afterwards must not bring the banner back.
        assertTrue(dart.waitFor { image.drawable != null }) // the default image, once the retries end
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, bannerOf(activity))
    }

    @Test
    fun bannerFadesOutLeavesWithItsWindowAndWaitsOutAConnectivityChange() = Sailthru().use { dart ->
        dart.hello()
        val main = shadowOf(android.os.Looper.getMainLooper())
        val connectivity = Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        push("title" to "New", "alert" to "A message", "_st" to "{\"mid\":\"m1\"}")
        assertTrue(dart.waitFor { bannerOf(activity) != null })
        org.robolectric.shadows.ShadowChoreographer.setPaused(true) // frames follow the clock, so the fade can be seen
        // Timeline: the banner is up at 0 s and the broadcast at 4 s restarts its 6 s, so at 6.1 s
        // it is still up, and at 10.1 s it is fading.
        main.idleFor(java.time.Duration.ofSeconds(4))
        dart.app.sendBroadcast(connectivity) // restarts the 6 s
        main.idleFor(java.time.Duration.ofMillis(2100))
        assertTrue(bannerOf(activity) != null && bannerOf(activity)!!.animation == null) // up, not fading, at 6.1 s
        main.idleFor(java.time.Duration.ofMillis(4000)) // 6.1 s after the broadcast: fading out
        assertTrue(bannerOf(activity)?.animation != null && "m1" in MessageCache.dismissedIds)
        repeat(50) { main.idleFor(java.time.Duration.ofMillis(20)) } // a frame each: the fade ends within 1 s
        assertEquals(null, bannerOf(activity))
        dart.app.sendBroadcast(connectivity) // the banner has gone: nothing happens
        main.idle()
        assertEquals(null, bannerOf(activity))

        // Frames run freely again for the second part, which checks only that destroying the
        // activity removes the banner's window.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        push("title" to "New", "alert" to "A message", "_st" to "{\"mid\":\"m1\"}")
        assertTrue(dart.waitFor { bannerOf(controller.get()) != null })
        // The banner's parent is the root view added to the window manager; it must be gone from
        // windowViews after destroy.
        val banner = bannerOf(controller.get())!!.parent as android.view.View
        controller.pause().stop().destroy()
        assertTrue(banner !in android.view.WindowManagerGlobal.getInstance().windowViews)
    }

    /**
     * Takes the root views that share the activity window's token, skips the activity's decor
     * view, and returns the first child of the first one left; null when no such window is
     * attached.
     */
    private fun bannerOf(activity: Activity): android.view.View? =
        android.view.WindowManagerGlobal.getInstance().getRootViews(activity.window.decorView.windowToken)
            .map { it.view }.firstOrNull { it !== activity.window.decorView }
            ?.let { (it as android.view.ViewGroup).getChildAt(0) }
}
