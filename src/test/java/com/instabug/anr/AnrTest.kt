package com.instabug.anr

import android.app.Activity
import com.instabug.anr.cache.AnrCache
import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.OnCrashSentCallback
import com.instabug.crash.models.CrashMetadata
import com.instabug.early_crash.startSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.instabug.InstabugServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AnrTest {
    /** Waits without running the main looper, which stays blocked as a frozen app's would. */
    private fun waitBlocked(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end && !condition()) Thread.sleep(20)
        return condition()
    }

    @Test
    fun blockedMainThreadIsSentAsAnAnrAndTheAppIsTold() = InstabugServer.start().use { server ->
        val told = CopyOnWriteArrayList<CrashMetadata>()
        CommonsLocator.setUserCrashMetadataCallback(OnCrashSentCallback { told.add(it) })
        startSdk(server, JSONObject().put("anr", JSONObject().put("enabled", true)))
        val activity = Robolectric.buildActivity(Activity::class.java).setup() // the app comes to the foreground
        try {
            assertTrue(waitBlocked { told.isNotEmpty() })
            val error = JSONObject(server.anrs().single().getString("error_data")).getJSONObject("error")
            assertEquals("ANRError", error.getString("name"))
            assertEquals(
                CrashMetadata("anr-1", "ANRError", "ANR", "ANRError: Application Not Responding for at least 5000 ms.", null),
                told.single()
            )
            assertEquals(0, AnrCache.count())
        } finally {
            activity.pause().stop()
            CommonsLocator.setUserCrashMetadataCallback(null)
        }
    }
}
