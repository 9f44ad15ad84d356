/*
 * Checks daily network diagnostics: counts of succeeded and failed requests, kept as a serialized
 * wrapper under `network_diagnostics_wrapper` in the "instabug" preferences, with a past day's
 * counts and the active counts. `deliveredAfterStart` seeds a past day's counts, starts the SDK
 * and registers a callback. It then drains the `NetworkDiagnostics` ordered queue and the main
 * looper, so that any delivery has already run when it returns what the callback received.
 */
package com.instabug.library

import android.content.Context
import android.os.Looper
import com.instabug.Main
import com.instabug.library.firstseen.FirstSeenManager
import com.instabug.early_crash.startSdk
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsCallback
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapper
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapperSerializer
import com.instabug.library.networkDiagnostics.model.RequestCounts
import com.instabug.library.util.DateFormatter
import com.instabug.library.util.DateProvider
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.instabug.InstabugServer
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkDiagnosticsTest {
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("instabug", Context.MODE_PRIVATE)
    /**
     * Fixed once per test instance, so the seeded day and the expected formatted date agree.
     */
    private val twoDaysAgo = Date(DateProvider.currentDate().time - TimeUnit.DAYS.toMillis(2))

    /** Yesterday's (here two days ago) counts as the cache kept them, then the SDK starts and the app asks. */
    private fun deliveredAfterStart(succeeded: Int, failed: Int): List<String> = InstabugServer.start().use { server ->
        val yesterday = RequestCounts(twoDaysAgo, succeeded, failed)
        // `commit` writes at once, so the seeded counts are in place before the SDK starts and
        // reads them.
        prefs.edit().putString("network_diagnostics_wrapper",
            NetworkDiagnosticsWrapperSerializer.serialize(NetworkDiagnosticsWrapper(yesterday, RequestCounts()))).commit()
        startSdk(server, JSONObject())
        val told = CopyOnWriteArrayList<String>()
        Instabug.setNetworkDiagnosticsCallback(NetworkDiagnosticsCallback { date, total, failedCount -> told.add("$date $total $failedCount") })
        // An empty task on the same key, awaited for up to 10 s, lets work queued earlier under
        // that key finish first.
        PoolProvider.getInstance().orderedExecutor.submit("NetworkDiagnostics") {}.get(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle() // the callback is called on the main thread
        told
    }

    @Test
    fun aDayOfMostlyFailedRequestsIsDelivered() {
        // 1 succeeded and 4 failed gives a total of 5 with 4 failed, delivered once with the date
        // as dd-MM-yyyy.
        assertEquals(listOf("${DateFormatter.format(twoDaysAgo, "dd-MM-yyyy")} 5 4"), deliveredAfterStart(succeeded = 1, failed = 4))
    }

    @Test
    fun aDayOfMostlySucceededRequestsIsNot() {
        // 3 succeeded and 2 failed, also 5 in total, is not delivered at all.
        assertTrue(deliveredAfterStart(succeeded = 3, failed = 2).isEmpty())
    }

    @Test
    fun theSdksRequestsAreCountedAndKeptAfterFive() = InstabugServer.start().use { server ->
        startSdk(server, JSONObject()) // the features and first-seen requests
        // Three more first-seen fetches on top of the requests made at start bring the SDK's own
        // successful requests to at least 5.
        repeat(3) { FirstSeenManager.getInstance().fetchFirstSeen(true) }
        PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit {}.get(10, TimeUnit.SECONDS) // the answers' first_seen writes
        // Only the active counts in the saved wrapper are checked, and the test waits until they
        // reach 5 or more.
        assertTrue(Main.waitFor {
            NetworkDiagnosticsWrapperSerializer.deserialize(prefs.getString("network_diagnostics_wrapper", "")!!)
                ?.activeCounts?.succeededRequests?.let { it >= 5 } == true
        })
    }
}
