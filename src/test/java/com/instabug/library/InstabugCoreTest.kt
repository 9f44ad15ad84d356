/*
 * Drives the SDK end to end under Robolectric against a local `InstabugServer`. Each test calls
 * `startSdk` with a features JSON, then uses public `Instabug` calls and reads the results back
 * through service locators, `SettingsManager` or the diagnostics database. Calling `startSdk`
 * again in the same test delivers a new features response, which is how the tests switch flag
 * modes, session control and network or replay settings mid-test. Several tests also assert that a
 * locator still returns the same instance after such a restart, so the new configuration has to
 * reach the objects already held.
 */
package com.instabug.library

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import com.instabug.Main
import com.instabug.early_crash.startSdk
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabase
import com.instabug.library.featuresflags.di.FeaturesFlagServiceLocator
import com.instabug.library.featuresflags.model.IBGFeatureFlag
import com.instabug.library.internal.storage.cache.dbv2.IBGWhereArg
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.DeviceStateProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import standin.instabug.InstabugServer

@RunWith(RobolectricTestRunner::class)
class InstabugCoreTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds `{"feature_flags":{"mode":mode,"limit":limit}}`. When a test passes no limit, it is
     * 200.
     */
    private fun flagsMode(mode: Int, limit: Int = 200) =
        JSONObject().put("feature_flags", JSONObject().put("mode", mode).put("limit", limit))

    /**
     * Limit 2 with six flags added: the expected result holds only "c" then "b", and "b" carries
     * its newer value "2". The empty name and the 71-character name never appear, and "a" is
     * pushed out by the limit.
     */
    @Test
    fun featureFlagsAreStoredWithinTheBackendsLimit() = InstabugServer.start().use { server ->
        startSdk(server, flagsMode(mode = 1, limit = 2))
        System.gc() // the locator holds its instances weakly: the limit must stay with what the core holds
        val handler = FeaturesFlagServiceLocator.getFeaturesFlagsConfigsHandler() // held, as the core holds it
        Instabug.addFeatureFlags(listOf(IBGFeatureFlag(" a ", "1"), IBGFeatureFlag("b"), IBGFeatureFlag("c", "x")))
        Instabug.addFeatureFlags(listOf(IBGFeatureFlag("b", "2"), IBGFeatureFlag("", "empty"), IBGFeatureFlag("k".repeat(71))))
        // A threshold of 1.0 asks for the stored flags, here in the order they were last set.
        val flags = FeaturesFlagServiceLocator.getFeatureFlagsManager().getFlagsByThreshold(1.0f)
        assertEquals(listOf(IBGFeatureFlag("c", "x"), IBGFeatureFlag("b", "2")), flags)
        // The name is passed with a leading space and still removes "c", so names are matched
        // after trimming.
        Instabug.removeFeatureFlags(listOf(" c"))
        assertEquals(listOf(IBGFeatureFlag("b", "2")), FeaturesFlagServiceLocator.getFeatureFlagsManager().getFlagsByThreshold(1.0f))
        // The limit of 2 must act through this same handler, which survived the garbage collection
        // at the start of the test.
        assertTrue(handler === FeaturesFlagServiceLocator.getFeaturesFlagsConfigsHandler())
    }

    @Test
    fun featureFlagsModeZeroClearsTheFlagsAndIgnoresEveryCall() = InstabugServer.start().use { server ->
        startSdk(server, flagsMode(mode = 1))
        val handler = FeaturesFlagServiceLocator.getFeaturesFlagsConfigsHandler()
        Instabug.addFeatureFlags(listOf(IBGFeatureFlag("a", "1")))
        assertEquals(1, FeaturesFlagServiceLocator.getFeatureFlagsManager().getFlagsByThreshold(1.0f)!!.size)
        // A features response with mode 0 wipes the stored flags, and adds made while the mode is
        // 0 are dropped.
        startSdk(server, flagsMode(mode = 0))
        Instabug.addFeatureFlags(listOf(IBGFeatureFlag("b", "1")))
        // While the mode is 0 the manager answers null, not an empty list.
        assertNull(FeaturesFlagServiceLocator.getFeatureFlagsManager().getFlagsByThreshold(1.0f))
        startSdk(server, flagsMode(mode = 1))
        // Back in mode 1 the list is empty. Neither "a", stored before mode 0, nor "b", added
        // during it, comes back.
        assertEquals(emptyList<IBGFeatureFlag>(), FeaturesFlagServiceLocator.getFeatureFlagsManager().getFlagsByThreshold(1.0f))
        assertTrue(handler === FeaturesFlagServiceLocator.getFeaturesFlagsConfigsHandler())
    }

    @Test
    fun firstSeenIsLearnedForThisAppVersion() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject())
        // The app version is recorded after start rather than during it, so the test waits for it
        // before comparing.
        assertTrue(Main.waitFor { SettingsManager.getInstance().lastAppVersion != null })
        assertEquals(DeviceStateProvider.getAppVersion(app), SettingsManager.getInstance().lastAppVersion)
        assertTrue(SettingsManager.getInstance().firstSeen > 0)
    }

    @Test
    fun pastExitsAreCountedInTheDiagnosticsDatabaseOnce() = InstabugServer.start().use { server ->
        val exitInfo = { reason: Int, time: Long ->
            shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName).setReason(reason).setTimestamp(time).build()
            )
        }
        // Three past exits are seeded before start: two ANRs, at 1,000 and 2,000 ms, and one
        // low-memory exit at 3,000 ms.
        exitInfo(ApplicationExitInfo.REASON_ANR, 1_000L)
        exitInfo(ApplicationExitInfo.REASON_ANR, 2_000L)
        exitInfo(ApplicationExitInfo.REASON_LOW_MEMORY, 3_000L)
        // Exit info is read only when the features enable `crashes.exit_info`.
        startSdk(server, JSONObject().put("crashes", JSONObject().put("exit_info", JSONObject().put("enabled", true))))
        // Reads the `count` column of the `exit_reason_<reason>` row and closes the cursor. A
        // reason with no row counts as 0.
        val count = { reason: Int ->
            DiagnosticsDatabase.getInstance().query(
                "diagnostics_events", arrayOf("count"), "event_key = ?", listOf(IBGWhereArg("exit_reason_$reason", false))
            )!!.run { (if (moveToFirst()) getLong(0) else 0L).also { close() } }
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup() // the app comes to the foreground
        // Each record is counted once under its own reason: 2 for ANR and 1 for low memory.
        assertEquals(2L, count(ApplicationExitInfo.REASON_ANR))
        assertEquals(1L, count(ApplicationExitInfo.REASON_LOW_MEMORY))
        // A second trip to the foreground sees the same three records and must not count them
        // again, so ANR stays at 2.
        activity.pause().stop()
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(2L, count(ApplicationExitInfo.REASON_ANR))
    }
}

@RunWith(RobolectricTestRunner::class)
class NetworkInterceptionConfigTest {
    @Test
    fun w3cTraceIdSettingsFollowTheFeaturesAndResetWithoutThem() = InstabugServer.start().use { server ->
        val crossPlatformTold = java.util.concurrent.atomic.AtomicInteger()
        // Counts how often a features response notifies the cross-platform side. Two `startSdk`
        // calls below must give exactly 2.
        com.instabug.library.internal.crossplatform.CrossPlatformConfigProvider.onFeaturesFetchedListener =
            Runnable { crossPlatformTold.incrementAndGet() }
        val config = com.instabug.library.networkinterception.NetworkInterceptionServiceLocator.configurationProvider
        // `w3c_external_trace_id_enabled` is sent as the number 1.0, not a boolean, and is still
        // read as enabled.
        startSdk(server, JSONObject().put("network_config", JSONObject()
            .put("w3c_external_trace_id_enabled", 1.0).put("w3c_generated_header", true).put("w3c_caught_header", false)))
        assertTrue(config.isW3CNetworkExternalTraceIdEnabled())
        assertTrue(config.isAttachingGeneratedW3CExternalTraceIdEnabled())
        assertTrue(!config.isAttachingCapturedW3CExternalTraceIdEnabled())
        // A features response without `network_config` turns both trace-id settings off again
        // instead of keeping the earlier values.
        startSdk(server, JSONObject())
        assertTrue(!config.isW3CNetworkExternalTraceIdEnabled() && !config.isAttachingGeneratedW3CExternalTraceIdEnabled())
        assertEquals(2, crossPlatformTold.get())
        // The listener is a shared property, so it is cleared to keep it from counting fetches
        // made by later tests.
        com.instabug.library.internal.crossplatform.CrossPlatformConfigProvider.onFeaturesFetchedListener = null
    }
}

@RunWith(RobolectricTestRunner::class)
class SessionControlTest {
    private fun manual(on: Boolean) = JSONObject().put("control_session_manually", on)
    private val running get() = com.instabug.library.core.InstabugCore.getRunningSession()

    /**
     * Ends any session an earlier test left running, so each test starts with none.
     */
    @org.junit.Before
    fun noSession() = CoreSessionManager.getInstance().endSession()

    @Test
    fun appStartsAndEndsSessionsOnlyUnderManualControl() = InstabugServer.start().use { server ->
        startSdk(server, manual(false))
        // With manual control off, the app's `startSession` call is ignored.
        Instabug.startSession()
        assertNull(running)
        startSdk(server, manual(true))
        Instabug.startSession()
        val session = running!!
        Instabug.startSession() // one already runs
        assertTrue(session === running)
        // Under manual control, ending the session leaves no running session.
        Instabug.endSession()
        assertNull(running)
    }

    @Test
    fun leavingManualControlStartsASessionAndEnteringItEndsOne() = InstabugServer.start().use { server ->
        startSdk(server, manual(true))
        // Leaving manual control starts a session at once. Its last event is a `Start` that is not
        // marked manual.
        startSdk(server, manual(false))
        assertTrue(running != null)
        val start = com.instabug.library.sessionV3.manager.SessionV3Manager.instance.lastEvent
        assertTrue(start is com.instabug.library.model.v3Session.SessionEvent.Start && !start.isManual)
        // Entering manual control ends the automatic session.
        startSdk(server, manual(true))
        assertNull(running)
    }
}

@RunWith(RobolectricTestRunner::class)
class SessionReplayConfigsTest {
    @Test
    fun sessionReplaySettingsAreReadFromTheFeaturesAndKept() = InstabugServer.start().use { server ->
        val sr = com.instabug.library.internal.servicelocator.CoreServiceLocator.sessionReplayConfigurations
        // `network_log_char_limit` sets only the `NETWORK_LOG` limit to 100. `IBG_LOG` keeps its
        // 500.
        startSdk(server, JSONObject().put("network_log_char_limit", 100).put("session_replay", JSONObject()
            .put("enabled", true).put("sync_interval_min", 60).put("screenshots", false).put("url", "https://replay/")))
        assertTrue(sr.isSrEnabled() && !sr.isReproScreenshotsEnabled())
        assertEquals(60, sr.srSyncInterval)
        assertEquals(100, sr.getLogCharLimit("NETWORK_LOG"))
        assertEquals(500, sr.getLogCharLimit("IBG_LOG"))
        assertEquals("https://replay/", sr.getSessionLinkPrefix())
        startSdk(server, JSONObject()) // no session_replay: the kept settings stay, the limits go back
        assertTrue(sr.isSrEnabled())
        // The network log limit falls back to 10 × 1024 = 10,240 characters when the features no
        // longer send it.
        assertEquals(10 * 1024, sr.getLogCharLimit("NETWORK_LOG"))
    }
}
