/*
 * Drives APM the way a cross-platform host does, through InternalAPM's CP calls, and then reads
 * what lands in the APM database. The work runs on named executors. After each group of calls the
 * test drains the executor involved before going on, so later steps see the earlier state. The
 * final checks poll until the screen's pause has written the trace duration and the screen loading
 * rows.
 */
package com.instabug.apm

import android.app.Activity
import android.provider.Settings
import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.model.AppFlowModel
import com.instabug.library.Instabug
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.threading.PoolProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * APM as a cross-platform host starts it: the first InternalAPM call starts every part. The process-wide APM is
 * started once, so this is the one test that starts it.
 */
@RunWith(RobolectricTestRunner::class)
class ApmCrossPlatformStartTest {
    @Test
    fun theHostsCallsRunEachJob() {
        // A fixed ANDROID_ID gives the device a known id before the SDK is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "apm-test")
        Instabug.Builder(RuntimeEnvironment.getApplication(), "app-token").build()
        // The empty task on CORE's single networking thread completes only after every task queued
        // before it, so the start's requests have finished.
        PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit {}.get() // the start's requests
        SettingsManager.getInstance().setCurrentPlatform(7)
        noUiHangs()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()

        // Feature availability, both forms
        assertTrue(InternalAPM._isFeatureEnabledCP("screen_loading", "endScreenLoading"))
        assertFalse(InternalAPM._isFeatureEnabledCP("app_flows", "startFlow"))
        val answer = CompletableFuture<Boolean>()
        // The callback form may answer on another thread, so the answer goes through a future with
        // a 10 s limit.
        InternalAPM._isFeatureEnabledCP("screen_loading", "reportScreenLoading") { answer.complete(it) }
        assertTrue(answer.get(10, TimeUnit.SECONDS))

        // The features response turns app flows on; a core session starts
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.FeaturesFetched("""{"traces":{"enabled":true}}"""))
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.Session.SessionStarted)
        drain("apm-background")
        drain("screen-loading-executor")

        // A host screen: its UI trace, and its screen loading reported and ended by the host
        val start = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis())
        InternalAPM._startUiTraceCP("Checkout", start, 101)
        // Loading is reported 400 µs long for trace 101 and ended 2000 µs after the start.
        InternalAPM._reportScreenLoadingCP(start, 400, 101)
        InternalAPM._endScreenLoadingCP(start + 2_000, 101)
        drain("ui-trace-executor")
        drain("screen-loading-executor")

        // App flows of the session
        ApmDependencies.appFlowManager.startFlow(AppFlowModel("pay"))
        ApmDependencies.appFlowManager.setAttribute(AppFlowModel("pay", "card", "visa"))
        ApmDependencies.appFlowManager.startFlow(AppFlowModel("browse"))
        ApmDependencies.appFlowManager.endFlow(AppFlowModel("browse"))
        drain("app-flows")

        // The screen pauses
        screen.pause().stop().destroy()
        // The UI trace gets its duration only once the screen pauses, hence the poll.
        waitFor { rows("SELECT duration_mu FROM apm_ui_traces WHERE id = 101").singleOrNull()?.get(0) != null }
        waitFor { rows("SELECT * FROM apm_screen_loading WHERE ui_trace_id = 101").isNotEmpty() }
        val loading = rows("SELECT start_time_mu, duration_mu, metrics FROM apm_screen_loading WHERE ui_trace_id = 101").single()
        // The duration is end minus start, 2000. esl_mus_st is start + 400, and esl_mus is the
        // rest, 2000 - 400 = 1600.
        assertEquals(listOf("$start", "2000", """{"esl_mus_st":${start + 400},"esl_mus":1600}"""), loading)
        assertEquals("Checkout", rows("SELECT name FROM apm_ui_traces WHERE id = 101").single()[0])

        val flows = rows(
            "SELECT name, is_ended, apm_session_id IS NOT NULL, key, value FROM apm_flow " +
                "LEFT JOIN apm_flow_attribute ON flow_id = apm_flow.id WHERE name IN ('pay', 'browse') ORDER BY apm_flow.id"
        )
        // pay is not ended, has a session and has card=visa. browse is ended and has a session; it
        // has no attributes, so the left join gives nulls.
        assertEquals(listOf(listOf("pay", "0", "1", "card", "visa"), listOf("browse", "1", "1", null, null)), flows)
    }
}
