/*
 * Runs the early crash capture end to end under Robolectric against a local test server. startSdk
 * sets the backend features, builds the SDK and blocks until it is ready. Each test then either
 * raises an uncaught exception through the default handler or writes to the crash cache directly,
 * and checks what reaches the server and what stays cached. The cache, the crash settings and the
 * feature flags live for the whole process, so clearCache resets them after every test; otherwise
 * one test's crash, timing or flags would carry into the next.
 */
package com.instabug.early_crash

import com.instabug.Main
import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.OnCrashSentCallback
import com.instabug.crash.models.CrashMetadata
import com.instabug.crash.settings.CrashSettings
import com.instabug.early_crash.di.EarlyCrashLocator
import com.instabug.early_crash.threading.OperationExecutor
import com.instabug.library.Instabug
import com.instabug.library.featuresflags.model.IBGFeatureFlag
import com.instabug.library.settings.SettingsManager
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.util.threading.PoolProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.instabug.InstabugServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts the SDK as the app does, once the backend's features are set, and waits until they are
 * applied and the start's requests (the features, first_seen) and its upload of cached crashes are over.
 */
fun startSdk(server: InstabugServer, features: JSONObject, token: String = "app-token") {
    // Features are set before the build because the start asks the server for them; set later,
    // this start would run with the previous features.
    server.setFeatures(features)
    val activated = CountDownLatch(1)
    // The subscription exists before the build so the NetworkActivated event cannot fire unseen
    // and leave the latch at one, which would fail the ten-second wait below.
    val subscription = IBGCoreEventSubscriber.subscribe { if (it == IBGSdkCoreEvent.NetworkActivated) activated.countDown() }
    Instabug.Builder(RuntimeEnvironment.getApplication(), token).build()
    assertTrue(activated.await(10, TimeUnit.SECONDS))
    subscription.dispose()
    // An empty task on a single-thread executor finishes only after every task queued before it.
    // So these two gets wait out the start's requests on CORE and the upload of cached crashes on
    // CRASH.
    PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit {}.get(10, TimeUnit.SECONDS)
    PoolProvider.getNetworkingSingleThreadExecutorService("CRASH").submit {}.get(10, TimeUnit.SECONDS)
}

@RunWith(RobolectricTestRunner::class)
class EarlyCrashTest {
    /**
     * A getter, read on every use, so tests always work with the handler the locator holds at that
     * moment.
     */
    private val cache get() = EarlyCrashLocator.cacheHandler
    /**
     * Calls the default uncaught-exception handler directly on the test thread, so the SDK sees a
     * fatal crash without the thread actually dying.
     */
    private fun crash(message: String) =
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException(message))

    @After
    fun clearCache() {
        cache.clear(OperationExecutor.syncExecutor)
        // Zeroes the recorded start time of the last crash request so the next test does not begin
        // with this test's timing.
        CrashSettings.getInstance().setLastRequestStartedAt(0)
        Instabug.removeAllFeatureFlags()
    }

    @Test
    fun crashIsKeptAndSentWithTheAppToken() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject().put("an_crash_early_capture", true), token = "token-1")
        assertTrue(EarlyCrashLocator.configurations.isEarlyCaptureEnabled)
        crash("boom")
        // The upload happens off the test thread, so the test waits for the server to receive it.
        assertTrue(Main.waitFor { server.crashes().isNotEmpty() })
        val sent = server.crashes().single()
        assertEquals("token-1", sent.getString("application_token"))
        // The title is itself a JSON string, so it is parsed a second time to reach error.message.
        assertEquals("boom", JSONObject(sent.getString("title")).getJSONObject("error").getString("message"))
        assertFalse(sent.getBoolean("handled"))
        // The crash leaves the cache only after it is sent, so an empty id list shows the cached
        // copy was removed.
        assertTrue(Main.waitFor { cache.listIds(OperationExecutor.syncExecutor).isEmpty() })
    }

    @Test
    fun crashCarriesTheAppsFeatureFlags() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject().put("an_crash_early_capture", true).put("feature_flags", JSONObject().put("mode", 1)))
        Instabug.addFeatureFlags(listOf(IBGFeatureFlag("exp_cart", "v3"), IBGFeatureFlag("exp_nav")))
        crash("flagged")
        assertTrue(Main.waitFor { server.crashes().isNotEmpty() })
        val flags = server.crashes().single().getJSONObject("ff")
        // A flag added without a variant is sent with an empty string as its value.
        assertEquals(listOf("v3", ""), listOf(flags.getString("exp_cart"), flags.getString("exp_nav")))
    }

    @Test
    fun withoutEarlyCaptureNothingIsKept() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject().put("an_crash_early_capture", false))
        crash("ignored")
        // With capture off the crash is never written, so the cache is already empty and needs no
        // wait.
        assertTrue(cache.listIds(OperationExecutor.syncExecutor).isEmpty())
        assertTrue(server.crashes().isEmpty())
    }

    @Test
    fun rateLimitDropsTheCrashAndHoldsLaterUploads() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject().put("an_crash_early_capture", true))
        // From here the server rate-limits uploads: the crash is dropped from the cache rather
        // than kept, and the settings record the limit.
        server.rateLimit(60)
        crash("limited")
        assertTrue(Main.waitFor { cache.listIds(OperationExecutor.syncExecutor).isEmpty() })
        assertTrue(CrashSettings.getInstance().isRateLimited)
        // Lifting the server's limit does not clear the recorded one, so the second crash is
        // neither uploaded nor cached.
        server.rateLimit(0)
        crash("held back")
        assertTrue(server.crashes().isEmpty())
        assertTrue(cache.listIds(OperationExecutor.syncExecutor).isEmpty())
    }

    @Test
    fun crashWithoutAnyAppTokenStaysCached() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject().put("an_crash_early_capture", true))
        // Without an app token the sync has nothing to send with, so the crash saved next must
        // stay cached.
        SettingsManager.getInstance().setAppToken(null)
        cache.save(9L, JSONObject().put("title", "{}"), OperationExecutor.syncExecutor)
        // Runs the sync directly instead of waiting for another start.
        EarlyCrashLocator.createSyncTask().invoke()
        // Waits out anything the sync queued on CRASH before the server is checked.
        PoolProvider.getNetworkingSingleThreadExecutorService("CRASH").submit {}.get(10, TimeUnit.SECONDS)
        assertTrue(server.crashes().isEmpty())
        // Ids are listed as strings, so the id 9 saved above reads back as "9".
        assertEquals(listOf("9"), cache.listIds(OperationExecutor.syncExecutor))
    }

    @Test
    fun cachedCrashIsSentOnTheNextStartAndTheAppIsTold() = InstabugServer.start().use { server ->
        val told = CopyOnWriteArrayList<CrashMetadata>()
        // Registered before either start so the callback is in place when the cached crash goes
        // out.
        CommonsLocator.setUserCrashMetadataCallback(OnCrashSentCallback { told.add(it) })
        val crash = JSONObject()
            .put("title", JSONObject().put("error", JSONObject().put("name", "java.lang.Error").put("message", "earlier")).toString())
            .put("user_attributes", JSONObject().put("plan", "pro").put("seats", 3))
        startSdk(server, JSONObject().put("an_crash_early_capture", true))
        // Saved after the first start, so only the second start's upload of cached crashes can
        // find it.
        cache.save(7L, crash, OperationExecutor.syncExecutor)
        startSdk(server, JSONObject().put("an_crash_early_capture", true)) // the next start
        assertTrue(Main.waitFor { told.isNotEmpty() })
        // The metadata comes from the title's error name and message and from the user attributes,
        // with the number 3 read back as the string "3".
        assertEquals(CrashMetadata("1", "java.lang.Error", "Crash", "earlier", mapOf("plan" to "pro", "seats" to "3")), told.single())
        // Cleared so crashes sent by later tests do not reach this list.
        CommonsLocator.setUserCrashMetadataCallback(null)
    }
}
