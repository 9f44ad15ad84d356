/*
 * Checks session replay monitoring. While a session runs, the monitor records logs, codes and
 * errors into that session's directory under `files/instabug/sr-monitoring`, and the data
 * controller later hands those sessions back as `sra` feature data. Sessions are controlled
 * manually, so the tests decide when each one starts and ends, and `@Before` ends any session left
 * over from an earlier test.
 */
package com.instabug.library

import com.instabug.Main
import com.instabug.early_crash.startSdk
import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.screenshot.analytics.AnalyticsEvent
import com.instabug.library.screenshot.subscribers.ScreenshotsAnalyticsEventBus
import com.instabug.library.sessionreplay.model.SrLog
import com.instabug.library.sessionreplay.monitoring.SdkException
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.instabug.InstabugServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SessionReplayMonitoringTest {
    private val monitoringDir get() = File(RuntimeEnvironment.getApplication().filesDir, "instabug/sr-monitoring")
    private val monitor get() = CoreServiceLocator.sessionReplayMonitor!!
    private val controller get() = CoreServiceLocator.sessionReplayDataController!!
    private val manual = JSONObject().put("control_session_manually", true)

    /**
     * A minimal log with a fixed timestamp of 1, the given type and an empty JSON body.
     */
    private fun log(type: String) = object : SrLog {
        override val timestamp = 1L
        override val logType = type
        override val srJsonRep = JSONObject()
    }

    /**
     * Starts a session and returns the id of the one now running.
     */
    private fun startSession(): String = Instabug.startSession().let { InstabugCore.getRunningSession()!!.id }

    @Before
    fun noSession() = CoreSessionManager.getInstance().endSession()

    @Test
    fun sessionsAreMonitoredIntoSpanFilesAndHandedBackAsSra() = InstabugServer.start().use { server ->
        val oldSession = File(monitoringDir, "old-session").apply { mkdirs() }
        startSdk(server, manual)
        assertTrue(Main.waitFor { !oldSession.exists() })
        val id = startSession()
        // The session's `sr-monitoring.json` appears only after its session starts.
        assertTrue(Main.waitFor { File(monitoringDir, "$id/sr-monitoring.json").exists() })
        monitor.logEvent(log("IBG_LOG"), 0x20)
        monitor.logEvent(log("USER_STEP"), 0x82) // dropped for the session's size
        monitor.logCode(0x83) // a screenshot, sampled out
        monitor.logCode(0x01) // not monitored
        // The error's code, E7, comes from its `SdkException` cause, and it lands in the `e` list
        // of the expected result.
        monitor.logError(IllegalStateException(object : Exception(), SdkException { override val errorCode = "E7" }))
        // An error posted on the screenshot analytics bus, E9, joins the same list after E7.
        ScreenshotsAnalyticsEventBus.post(AnalyticsEvent.ErrorEvent("E9"))
        Instabug.endSession()
        // A second session is started and ended, and its own monitoring file must exist as well.
        val next = startSession()
        Instabug.endSession()
        // The unknown id is asked for too. The result holds only the monitored session.
        val sra = { controller.collectSessionsData(listOf(id, "no-such-session")) }
        // `dd` names the two drop causes, and `e` keeps the error codes in the order they were
        // logged.
        val expected = """{"dd":["Sampling","SessionSize"],"il":1,"nl":0,"ul":1,"sml":0,"t":2,"st":1,"s":1,"ss":1,"sss":0,"e":["E7","E9"]}"""
        assertTrue(Main.waitFor { sra()[id]?.featureData?.toString() == expected }) // the last counts, within the 3 s throttle
        assertEquals(setOf(id), sra().keys)
        assertEquals("sra", sra()[id]!!.featureKey)
        assertTrue(File(monitoringDir, "$next/sr-monitoring.json").exists())
    }

    @Test
    fun nothingIsMonitoredWhileTheBackendTurnsMonitoringOff() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject(manual.toString()).put("session_replay", JSONObject().put("monitoring_metadata_enabled", false)))
        val id = startSession()
        monitor.logEvent(log("IBG_LOG"), 0x20)
        Instabug.endSession()
        // Waits for the monitor's queue to drain, so a write that was going to happen would
        // already be on disk before absence is checked.
        PoolProvider.getInstance().orderedExecutor.submit("sr-monitor-exec") {}.get()
        assertFalse(File(monitoringDir, id).exists())
        // With monitoring off, the controller returns nothing for the session.
        assertTrue(controller.collectSessionsData(listOf(id)).isEmpty())
    }
}
