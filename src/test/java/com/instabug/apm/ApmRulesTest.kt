/*
 * Checks the rules APM applies before storing data. These cover app flow names and attributes, how
 * many native screens the screen loading repository holds, which host-reported loads end a trace,
 * which flags gate the screen loading APIs, and how a preference-backed property is read. Tests
 * use the shared ApmDependencies graph with the session "rules-session" and read results back from
 * the APM tables with rows. Work queued on the app-flows executor is waited for with drain.
 * Handlers built here get a direct executor, so their writes are done when the call returns.
 */
package com.instabug.apm

import com.instabug.apm.cache.model.ScreenLoadingCacheEntry
import com.instabug.apm.configuration.ApmConfigurationProviderImpl
import com.instabug.apm.configuration.PersistentPreferencesPropertyFactory
import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.model.AppFlowModel
import com.instabug.apm.model.EventTimeMetricCapture
import com.instabug.apm.screenloading.UiLoadingMetricHandlerFactory
import com.instabug.apm.screenloading.di.ScreenLoadingServiceLocator
import com.instabug.apm.screenloading.handler.ScreenLoadingHandler
import com.instabug.apm.screenloading.repo.ScreenLoadingRepoImpl
import com.instabug.apm.sanitization.SanitizationValidator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApmRulesTest {
    @Before
    fun buildInstabug() {
        startInstabug("rules-session")
    }

    @Test
    fun appFlowsAbandonRestartedFlowsAndKeepAttributesWithinTheirLimits() {
        // Enables traces with room for two attributes per flow; refreshEnabledState makes the
        // manager pick up the new flag.
        ApmDependencies.configurationParsers.forEach { it.parse(JSONObject("""{"traces":{"enabled":true,"store_attributes_limit":2}}""")) }
        val flows = ApmDependencies.appFlowManager
        flows.refreshEnabledState()
        // The padded name is trimmed, so both starts are the same flow, search. The second start
        // closes the first instead of running beside it.
        flows.startFlow(AppFlowModel("  search  "))
        flows.startFlow(AppFlowModel("search"))
        // Only a=9 is kept. c exceeds the limit of two, a's later value replaces its first, and
        // b's null removes it. Neither the 31-character key nor d's empty value is stored.
        listOf("a" to "1", "b" to "2", "c" to "3", "a" to "9", "b" to null, "k".repeat(31) to "x", "d" to "").forEach {
            flows.setAttribute(AppFlowModel("search", it.first, it.second))
        }
        // Ending a flow that never started writes nothing and does not throw.
        flows.endFlow(AppFlowModel("never started"))
        // A 200-character name is still stored, cut to 150 characters, as the last assertion
        // shows.
        flows.startFlow(AppFlowModel("x".repeat(200)))
        drain("app-flows")

        val search = rows("SELECT id, is_ended, end_reason FROM apm_flow WHERE name = 'search' ORDER BY id")
        // The first search row is ended with end_reason 1; the second is still running, with
        // is_ended 0 and end_reason -1.
        assertEquals(listOf("1", "1"), search[0].drop(1))
        assertEquals(listOf("0", "-1"), search[1].drop(1))
        // The flow id is bound through the ? argument of rows.
        assertEquals(listOf(listOf("a", "9")), rows("SELECT key, value FROM apm_flow_attribute WHERE flow_id = ?", search[1][0]!!))
        assertEquals(150, rows("SELECT length(name) FROM apm_flow WHERE name LIKE 'xxx%'").single()[0]!!.toInt())
    }

    @Test
    fun theNativeRepoKeepsFiveScreensAndCachesOnlyValidLoads() {
        var valid = true
        // The validator returns the current value of valid, so flipping it below decides per call
        // whether an entry is cached.
        val repo = ScreenLoadingRepoImpl(UiLoadingMetricHandlerFactory(), ApmDependencies.getUiLoadingMetricCacheHandler(),
            SanitizationValidator<ScreenLoadingCacheEntry> { valid })
        (1..6).forEach { id ->
            repo.startScreen("S$id", 9000L + id)
            // Each screen Sn gets UI trace id 9000+n and two metrics, at indices 0 and 7.
            repo.recordMetricAt("S$id", EventTimeMetricCapture(), 0)
            repo.recordMetricAt("S$id", EventTimeMetricCapture(), 7)
        }
        // With six screens started and five held, S1 is no longer held: ending its loading returns
        // false and it never reaches the table.
        assertFalse(repo.endScreenLoading("S1", EventTimeMetricCapture()))
        valid = false
        // S2 ends while the validator says no, so it is not cached.
        repo.endScreen("S2")
        valid = true
        // flushAll writes the screens still held, S3 to S6, so the table shows 9003 to 9006 in
        // that order.
        repo.flushAll()
        assertEquals((3..6).map { listOf("${9000 + it}") }, rows("SELECT ui_trace_id FROM apm_screen_loading WHERE ui_trace_id > 9000 ORDER BY id"))
    }

    @Test
    fun theHostsScreenLoadingEndsOnlyForItsOwnTraceAndWithoutATimeRecordsZero() {
        val handler = ScreenLoadingHandler(ApmDependencies.getApmConfigurationProvider(),
            ApmDependencies.getUiLoadingMetricCacheHandler(), { it.run() }, ApmDependencies.getApmLogger())
        // Starts a load at 5 000 lasting 300 for trace 7001. The end reported next names trace
        // 7002, so it is ignored and the cached row has no metrics.
        handler.reportScreenLoading(5_000, 300, 7001)
        handler.reportEndScreenLoading(9_000, 7002)
        handler.cacheTrace()
        // For trace 7003, an end time of 0 is still recorded, as esl_mus 0, when the trace ends.
        handler.reportScreenLoading(5_000, 300, 7003)
        handler.reportEndScreenLoading(0, 7003)
        handler.endTrace()
        assertEquals(listOf(listOf("7001", "300", null), listOf("7003", "300", """{"esl_mus":0}""")),
            rows("SELECT ui_trace_id, duration_mu, metrics FROM apm_screen_loading WHERE ui_trace_id > 7000 ORDER BY id"))
    }

    @Test
    fun screenLoadingApisNeedScreenLoadingEnabled() {
        val checker = ScreenLoadingServiceLocator.createApiChecker()
        assertTrue(checker.isApiEnabled("endScreenLoading"))
        // Turning screen loading off is enough to turn the API off.
        ApmDependencies.getPreferences().edit().putBoolean(ApmConfigurationProviderImpl.KEY_SCREEN_LOADING_ENABLED, false).commit()
        assertFalse(checker.isApiEnabled("endScreenLoading"))
        // With screen loading back on but APM off, the API stays off, so both flags are needed.
        ApmDependencies.getPreferences().edit().putBoolean(ApmConfigurationProviderImpl.KEY_SCREEN_LOADING_ENABLED, true)
            .putBoolean(ApmConfigurationProviderImpl.KEY_APM_ENABLED, false).commit()
        assertFalse(checker.isApiEnabled("endScreenLoading"))
        // Clearing the preferences keeps these flags out of later tests.
        ApmDependencies.getPreferences().edit().clear().commit()
    }

    @Test
    fun aReadOncePropertyKeepsItsValueUntilTheNextLaunch() {
        val preferences = ApmDependencies.getPreferences()
        // The property reads the stored value once, defaulting to true. A later write is saved,
        // but this property keeps returning what it first read.
        var layoutEnabled: Boolean by PersistentPreferencesPropertyFactory(preferences).create("read_once", true)
        assertTrue(layoutEnabled)
        layoutEnabled = false
        assertTrue(layoutEnabled)
        // A new property over the same preferences reads the saved false, as the next launch
        // would.
        val nextLaunch: Boolean by PersistentPreferencesPropertyFactory(preferences).create("read_once", true)
        assertFalse(nextLaunch)
    }
}
