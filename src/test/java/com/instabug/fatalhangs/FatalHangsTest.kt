/*
 * Checks fatal-hang detection under Robolectric: the backend enables it with a sensitivity of 300,
 * and the main looper is left unrun while an activity is in the foreground. The test then watches
 * the hang store and the local server. A second test stores a hang by hand and restarts the SDK
 * with the feature off.
 */
package com.instabug.fatalhangs

import android.app.Activity
import android.os.Looper
import com.instabug.early_crash.startSdk
import com.instabug.fatalhangs.di.FatalHangsLocator
import com.instabug.fatalhangs.model.FatalHang
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.instabug.InstabugServer

@RunWith(RobolectricTestRunner::class)
class FatalHangsTest {
    private fun features(enabled: Boolean) =
        JSONObject().put("fatal_hangs", JSONObject().put("enabled", enabled).put("sensitivity", 300))

    /** Waits without running the main looper, which stays blocked as a hung app's would. */
    private fun waitBlocked(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        // Checks every 20 ms; the final condition() call makes the result reflect the state at the
        // deadline.
        while (System.currentTimeMillis() < end && !condition()) Thread.sleep(20)
        return condition()
    }

    @Test
    fun blockedMainThreadIsSentAsAFatalHang() = InstabugServer.start().use { server ->
        startSdk(server, features(enabled = true))
        val activity = Robolectric.buildActivity(Activity::class.java).setup() // the app comes to the foreground
        try {
            // After 1_500 of standing still, minus at most one sensitivity of 300, the reported
            // duration is at least 1_200. That clears the 1_000 checked below.
            Thread.sleep(1_500) // the main thread stands still
            assertTrue(FatalHangsLocator.getHangsStore().list().isNotEmpty()) // kept while it lasts
            shadowOf(Looper.getMainLooper()).idle() // then it moves again
            // sent with how long it stood still (less up to one sensitivity), not the sensitivity (300)
            assertTrue(waitBlocked { server.hangs().any { it.getLong("duration") >= 1_000 } })
            assertTrue(server.hangs().first().getString("main_thread_stack").isNotEmpty())
        } finally {
            // Runs in finally so the activity leaves the foreground even when an assertion fails.
            activity.pause().stop()
        }
    }

    @Test
    fun keptHangsAreDroppedWhenTheFeatureIsOff() = InstabugServer.start().use { server ->
        startSdk(server, features(enabled = true))
        // Handing a hang to the handler stores it without needing a really blocked thread.
        FatalHangsLocator.getHangsHandler().handle(FatalHang(1L, 300L, "main"), RuntimeEnvironment.getApplication())
        assertTrue(FatalHangsLocator.getHangsStore().list().size == 1)
        startSdk(server, features(enabled = false))
        // The restart with the feature off empties the store off the test thread, hence the wait;
        // nothing may be sent.
        assertTrue(waitBlocked { FatalHangsLocator.getHangsStore().list().isEmpty() })
        assertTrue(server.hangs().isEmpty())
    }
}
