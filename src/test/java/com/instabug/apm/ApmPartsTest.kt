/*
 * Drives single APM features through the shared ApmDependencies graph and checks what ends up in
 * the APM database, the session counters or the objects themselves. Feature flags are fed through
 * the configuration parsers the way a features response would arrive. Each test starts from the
 * session "parts-session" that startInstabug opens, so rows and counters are read back against
 * that id. Work that APM hands to its named executors is waited for with drain before anything is
 * read. State set on shared singletons, such as the network log listener, is reset at the end of
 * its test.
 */
package com.instabug.apm

import android.app.Activity
import android.view.Choreographer
import android.webkit.WebView
import com.instabug.apm.appStateDispacher.AppStateDispatcher
import com.instabug.apm.appStateDispacher.AppStateEvents
import com.instabug.apm.compose.compose_spans.model.ComposeSpansModel
import com.instabug.apm.compose.compose_spans.model.transform.ComposeSpansCacheMapper
import com.instabug.apm.configuration.ApmConfigurationProviderImpl
import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.model.APMNetworkLog
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.networkinterception.repository.NetworkLogListener
import com.instabug.apm.networkinterception.repository.NetworkLogSnapshot
import com.instabug.apm.networkinterception.utils.injectTraceHeader
import com.instabug.apm.sanitization.CompositeSanitizer
import com.instabug.apm.uitrace.di.UiTraceServiceLocator
import com.instabug.apm.uitrace.uihangs.FrameCallbackRegistry
import com.instabug.apm.uitrace.uihangs.FrameDropsCalculator
import com.instabug.apm.uitrace.uihangs.FrameDropsTracker
import com.instabug.apm.webview.dispatch.WebViewDispatcher
import com.instabug.apm.webview.webview_trace.model.event.FlagEvent
import com.instabug.library.core.eventbus.AppStateEvent
import com.instabug.library.core.eventbus.AppStateEventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The parts that the app's instrumented code and the core's features response drive. */
@RunWith(RobolectricTestRunner::class)
class ApmPartsTest {
    @Before
    fun buildInstabug() {
        startInstabug("parts-session")
    }

    /**
     * Hands the same JSON to every configuration parser, so one small object can switch on a
     * single feature.
     */
    private fun features(json: String) = ApmDependencies.configurationParsers.forEach { it.parse(JSONObject(json)) }

    /**
     * Reads one counter column of the session meta data kept for "parts-session", the session
     * startInstabug opened.
     */
    private fun sessionCount(column: String) = ApmDependencies.getSessionMetaDataCacheHandler().getCount("parts-session", column)

    @Test
    fun composeSpansAreStoredPerSessionWithinTheRequestLimit() {
        // With limit_per_request 1, only one entry can be kept, so the second save has to displace
        // or drop something.
        features("""{"composables":{"enabled":true,"limit_per_request":1}}""")
        // Sets captures at indices 0 to 5 and maps them to the cache form; the mapper's result can
        // be null, hence the !!.
        fun spans(name: String) = ComposeSpansCacheMapper().map(ComposeSpansModel(name).apply {
            (0..5).forEach { setCapture(it, EventTimeMetricCapture()) }
        })!!
        ApmDependencies.composeSpansHandler.saveComposeSpans(spans("Cart"), "parts-session")
        ApmDependencies.composeSpansHandler.saveComposeSpans(spans("Pay"), "parts-session")

        // After two saves against a limit of one, only the later Pay entry is kept, while the
        // counters still count both: total 2, dropped 1.
        val stored = ApmDependencies.composeSpansHandler.getComposeSpans("parts-session").single()
        assertEquals("Pay", stored.name)
        // The six capture points come out as three named spans in this order, each keyed by n in
        // the stored JSON array.
        assertEquals(listOf("composition", "measuringAndLayout", "rendering"),
            JSONArray(stored.spansJsonString).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("n") } })
        assertEquals(2, sessionCount("compose_spans_total"))
        assertEquals(1, sessionCount("compose_spans_dropped"))
    }

    @Test
    fun aWebViewShownDuringAUiTraceIsSaved() {
        features("""{"ui":{"webviews":{"enabled":true}}}""")
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = screen.get()
        // Starts a native UI trace with id 555 for the resumed activity; the drain makes sure the
        // trace exists before a WebView listener is tied to it.
        UiTraceServiceLocator.nativeUiTraceHandler.onActivityResumed(activity, EventTimeMetricCapture(), 555)
        drain("ui-trace-executor")
        // The listener is bound to UI trace 555, the id the stored row is later looked up by.
        val listener = ApmDependencies.createWebViewTraceListener(555)
        ApmDependencies.webViewTraceManager.addListener(listener)
        drain("web-view-traces")

        val webView = WebView(activity)
        // Page start, load and finish for WebView id 7 go through the dispatcher in the order a
        // real page reports them.
        WebViewDispatcher.onPageStarted(7, webView, "shop.example.com", null, EventTimeMetricCapture())
        WebViewDispatcher.onPageLoaded(7, webView, "shop.example.com", EventTimeMetricCapture())
        // Robolectric lays no WebView out: its size, as the listener resolves it, is recorded here
        ApmDependencies.webViewTraceRepository.recordEvent(7, FlagEvent(true))
        WebViewDispatcher.onPageFinished(7, webView, "shop.example.com", EventTimeMetricCapture())
        // Stopping the listener ends its tracing; the drain then waits for the save on the
        // web-view-traces executor.
        listener.stopTracing()
        drain("web-view-traces")

        assertEquals(listOf(listOf("https://shop.example.com", "1")),
            rows("SELECT url, is_full_screen FROM apm_web_view_trace WHERE ui_trace_id = 555"))
        assertEquals(1, sessionCount("web_views_total"))
        // Tears the activity down so its lifecycle does not carry into later tests.
        screen.pause().stop().destroy()
    }

    @Test
    fun requestsGetATraceparentAndSanitizedUrls() {
        val connection = URL("https://shop.example.com/cart").openConnection()
        injectTraceHeader(connection, ApmDependencies.createNetworkLogWrapper())
        // The regex captures two 8-hex groups, A and B. It then requires the 32-hex trace id to
        // read A B A B and the parent id to be a fixed 8-hex prefix followed by B again, with
        // version 00 and flags 01.
        assertTrue(connection.getRequestProperty("traceparent").matches(Regex("00-([0-9a-f]{8})([0-9a-f]{8})\\1\\2-4942472d\\2-01")))
        // When the request already carries a traceparent, injection leaves that value as the only
        // one and does not add a second.
        val captured = URL("https://shop.example.com/cart").openConnection().apply { addRequestProperty("traceparent", "00-app-01") }
        injectTraceHeader(captured, ApmDependencies.createNetworkLogWrapper())
        assertEquals(listOf("00-app-01"), captured.requestProperties["traceparent"])

        // The stored query key is Token while the URL has token, yet the assertion shows it
        // removed, so the match does not depend on case.
        ApmDependencies.getPreferences().edit()
            .putStringSet(ApmDependencies.KEY_NETWORK_SANITIZATION_QUERIES, setOf("Token")).commit()
        // The snapshot the listener returns supplies the URL the log ends up with; here the
        // listener appends seen=1.
        ApmDependencies.networkInterceptionRepository.setNetworkLogListener(NetworkLogListener {
            NetworkLogSnapshot(it.url + "&seen=1")
        })
        val log = APMNetworkLog("https://api.instabug.com/sdk?token=t1&os=android")
        (ApmDependencies.sanitizerChainFactory.create(2) as CompositeSanitizer).sanitize(log)
        assertEquals("https://api.instabug.com/sdk?os=android&seen=1", log.url)
        // The listener lives on the shared repository, so it is cleared to keep it out of later
        // tests.
        ApmDependencies.networkInterceptionRepository.setNetworkLogListener(null)
    }

    @Test
    fun aStuckFrameIsAUiHang() {
        val callbacks = mutableListOf<Choreographer.FrameCallback>()
        // Collects callbacks in a list instead of the real Choreographer, so frames are fed by
        // hand with chosen times.
        val registry = object : FrameCallbackRegistry {
            override fun addCallback(callback: Choreographer.FrameCallback) { callbacks.add(callback) }
            override fun removeCallback(callback: Choreographer.FrameCallback) { callbacks.remove(callback) }
        }
        // startInstabug turned UI hangs off; removing the key lets the provider's default apply,
        // which the asserted hang shows to be on.
        ApmDependencies.getPreferences().edit().remove(ApmConfigurationProviderImpl.KEY_UI_HANGS_ENABLED).commit()
        val tracker = FrameDropsTracker(ApmDependencies.getApmConfigurationProvider(), registry, FrameDropsCalculator())
        tracker.start()
        // Frame times in nanoseconds give gaps of 16 666 666, 16 666 667 and 1 000 000 000. The
        // list is copied before each frame, so a callback that adds or removes itself does not
        // change the list being iterated.
        listOf(0L, 16_666_666L, 33_333_333L, 1_033_333_333L).forEach { time -> callbacks.toList().forEach { it.doFrame(time) } }
        tracker.stop()
        val snapshot = tracker.getSnapshot()!!
        // Stopping the tracker removed its callback from the registry.
        assertTrue(callbacks.isEmpty())
        // The last gap less one 16 666 666 ns frame is 983 333 334 ns, which is 983 333 µs for
        // both the hang and the dropped frames.
        assertEquals(983_333, snapshot.uiHangsMicro)
        assertEquals(983_333, snapshot.droppedFramesMicro)
    }

    @Test
    fun appStateListenersHearEachChangeOnceWithTheStateBefore() {
        val heard = LinkedBlockingQueue<AppStateEvents>()
        // Listener work runs on the calling thread, so there is no executor to drain.
        val dispatcher = AppStateDispatcher { it.run() }
        dispatcher.startListening()
        dispatcher.addListener { heard.add(it) }
        // The events go foreground, foreground again, then background; the repeat is not a change,
        // so only two events are heard.
        AppStateEventBus.post(AppStateEvent.ForegroundAppStateEvent())
        AppStateEventBus.post(AppStateEvent.ForegroundAppStateEvent())
        AppStateEventBus.post(AppStateEvent.BackgroundAppStateEvent())
        // poll waits up to a second for each event instead of assuming it was already delivered.
        assertTrue(heard.poll(1, TimeUnit.SECONDS)!!.currentEvent is AppStateEvent.ForegroundAppStateEvent)
        val background = heard.poll(1, TimeUnit.SECONDS)!!
        assertTrue(background.currentEvent is AppStateEvent.BackgroundAppStateEvent)
        assertTrue(background.previousEvent is AppStateEvent.ForegroundAppStateEvent)
        // No third event arrived for the duplicate foreground.
        assertTrue(heard.isEmpty())
    }
}
