/*
 * Checks how ANRs that the OS records in application exit records reach the server. One test
 * covers a background ANR of an earlier session, which is sent only once; another shows that with
 * background ANRs off, only a foreground ANR is sent. The SDK is started against an InstabugServer
 * with manual session control, and exit records are added through Robolectric's ActivityManager
 * shadow with a fixed thread dump. Each wake is a foreground visit followed by settle, which waits
 * for the ANR configuration and then for queued background ANR work. The last test runs the thread
 * dump parser alone with its limits.
 */
package com.instabug.bganr

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ApplicationExitInfo
import android.content.Context
import com.instabug.Main
import com.instabug.anr.di.AnrDiLocator
import com.instabug.early_crash.startSdk
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import standin.instabug.InstabugServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BackgroundAnrTest {
    /**
     * A thread dump with a sleeping main thread of two frames and a second thread with one native
     * frame; the sent stack trace and the parser are checked against it.
     */
    private val trace = """
        ----- pid 4242 at 2026-12-14 00:00:00 -----
        "main" prio=5 tid=1 Sleeping
          | group="main" sCount=1
          at java.lang.Thread.sleep(Native method)
          at com.example.Worker.run(Worker.java:12)

        "Signal Catcher" daemon prio=10 tid=2 Runnable
          native: #00 pc 000000000004b5c8  /apex/lib64/libc.so (syscall+24)
    """.trimIndent()

    /**
     * Holds the exit_info value of the last features call, which settle compares with isSupported.
     */
    private var exitInfo = false

    /**
     * control_session_manually lets the tests start and end sessions themselves with
     * Instabug.startSession and endSession.
     */
    private fun features(bgAnr: Boolean, exitInfo: Boolean) = JSONObject().also { this.exitInfo = exitInfo }.put("control_session_manually", true)
        .put("anr", JSONObject().put("enabled", true).put("exit_info", exitInfo))
        .put("crashes", JSONObject().put("bg_anr", bgAnr))

    /** Waits until the plugins have the features, then for the background ANR plugin's queued work. */
    private fun settle() {
        // The result of Main.waitFor is asserted, so the test fails if the features never arrive;
        // isSupported has to equal the exit_info flag that was sent.
        assertTrue(Main.waitFor { AnrDiLocator.getAnrConfiguration().run { isEnabled && isSupported == exitInfo } })
        // An empty task on the bg-anr-op queue returns once the background ANR work queued before
        // it has run, or fails after 10 s.
        PoolProvider.getInstance().orderedExecutor.submit("bg-anr-op") {}.get(10, TimeUnit.SECONDS)
    }

    /** The app comes to the foreground and leaves it again: the plugins wake. */
    private fun visit() {
        // setup brings the activity to the foreground, and pause and stop send it back.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        settle()
    }

    /** The OS records that the app's process died of an ANR, in the given importance, just now. */
    private fun anrExit(importance: Int) {
        val app = RuntimeEnvironment.getApplication()
        // The record's description becomes the sent exception text and its trace stream becomes
        // the stack trace, as the first test asserts.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName).setReason(ApplicationExitInfo.REASON_ANR)
                .setImportance(importance).setTimestamp(System.currentTimeMillis() + 1).setDescription("Input dispatching timed out")
                .setTraceInputStream(trace.byteInputStream()).build()
        )
    }

    /** The ANRs sent from exit records (the detection thread's carry no session). */
    private fun InstabugServer.exitAnrs() = anrs().filter { it.getString("session_id").isNotEmpty() }

    /** The app's next launch: the session ends and a new one starts, in the foreground. */
    private fun nextLaunch() {
        Instabug.endSession()
        Instabug.startSession()
        visit()
    }

    @Test
    fun backgroundAnrOfAPastSessionIsSentOnce() = InstabugServer.start().use { server ->
        startSdk(server, features(bgAnr = true, exitInfo = false))
        // The session is started before the ANR, so the exit record belongs to it; its id is kept
        // to match against the sent report.
        Instabug.startSession()
        val session = InstabugCore.getRunningSession()!!.id
        visit()
        // IMPORTANCE_CACHED means the process was in the background when it died, which makes this
        // a background ANR.
        anrExit(RunningAppProcessInfo.IMPORTANCE_CACHED)
        nextLaunch()
        assertTrue(Main.waitFor { server.exitAnrs().isNotEmpty() })
        val sent = server.exitAnrs().single()
        assertEquals("BG_ANR", sent.getString("type"))
        assertEquals(session, sent.getString("session_id"))
        val error = JSONObject(sent.getString("error_data")).getJSONObject("error")
        // The exception is ANRError followed by the record's description.
        assertEquals("ANRError: Input dispatching timed out", error.getString("exception"))
        // The main thread's frames lose their indentation and are joined with newlines; the second
        // thread does not appear.
        assertEquals("at java.lang.Thread.sleep(Native method)\nat com.example.Worker.run(Worker.java:12)", error.getString("stackTrace"))
        visit() // a second wake
        // Waits for anything the second wake queued on the ANR networking executor before counting
        // again.
        PoolProvider.getNetworkingSingleThreadExecutorService("ANR").submit {}.get(10, TimeUnit.SECONDS)
        // Still one report: the same exit record is not sent twice.
        assertEquals(1, server.exitAnrs().size)
    }

    @Test
    fun withBackgroundAnrsOffOnlyAForegroundAnrIsSentFromTheExitRecords() = InstabugServer.start().use { server ->
        startSdk(server, features(bgAnr = false, exitInfo = true))
        Instabug.startSession()
        visit()
        anrExit(RunningAppProcessInfo.IMPORTANCE_CACHED)
        // Two records from the same session, one from the background and one from the foreground.
        anrExit(RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        nextLaunch()
        assertTrue(Main.waitFor { server.exitAnrs().isNotEmpty() })
        PoolProvider.getNetworkingSingleThreadExecutorService("ANR").submit {}.get(10, TimeUnit.SECONDS)
        // With bg_anr false, the cached-importance record yields nothing and the foreground one is
        // sent as type ANR.
        assertEquals(listOf("ANR"), server.exitAnrs().map { it.getString("type") })
    }

    @Test
    fun traceKeepsTheFirstThreadsAndFramesWithinItsLimits() {
        // maxThreads 1 and maxFrames 1 keep only the main thread and its first frame; the state
        // comes from the main thread's header line.
        val (error, threads) = TraceParser().parseTraceWithLimits(trace.byteInputStream(), "m", "ANRError", maxThreads = 1, maxFrames = 1)
        assertEquals("at java.lang.Thread.sleep(Native method)", error.getString("stackTrace"))
        assertEquals(1, threads.length())
        assertEquals("Sleeping", threads.getJSONObject(0).getString("state"))
    }
}
