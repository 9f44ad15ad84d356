/*
 * Checks that a main thread left blocked is detected as an ANR, sent to InstabugServer, and
 * reported to the app's crash metadata callback. The test's own thread is the main looper's
 * thread, and it never idles the looper while waiting. The main thread therefore stays blocked for
 * the whole detection. The finally block stops the plugins, pauses the activity and clears the
 * callback, so later tests start from a clean state.
 */
package com.instabug.anr

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.instabug.anr.cache.AnrCache
import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.OnCrashSentCallback
import com.instabug.crash.models.CrashMetadata
import com.instabug.early_crash.startSdk
import com.instabug.library.core.plugin.PluginsManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.instabug.InstabugServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AnrTest {
    /** Waits without running the main looper, which stays blocked as a frozen app's would. */
    private fun waitBlocked(condition: () -> Boolean): Boolean {
        // Waits up to 30 s, checking every 20 ms. Thread.sleep keeps the looper from running, and
        // the last check after the loop gives the state at the deadline.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && !condition()) Thread.sleep(20)
        return condition()
    }

    @Test
    fun blockedMainThreadIsSentAsAnAnrAndTheAppIsTold() = InstabugServer.start().use { server ->
        val told = CopyOnWriteArrayList<CrashMetadata>()
        CommonsLocator.setUserCrashMetadataCallback(OnCrashSentCallback { told.add(it) })
        // The app is in the foreground when the SDK starts; the features response starts the detection.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val app = RuntimeEnvironment.getApplication()
        // The process is listed with foreground importance, so the app counts as in front when the
        // SDK starts.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null).apply {
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            })
        )
        // Features with anr enabled; the existing comment above says this is what starts
        // detection.
        startSdk(server, JSONObject().put("anr", JSONObject().put("enabled", true)))
        try {
            assertTrue(waitBlocked { told.isNotEmpty() })
            // error_data is itself a JSON string, which is parsed to reach its error object.
            val error = JSONObject(server.anrs().single().getString("error_data")).getJSONObject("error")
            assertEquals("ANRError", error.getString("name"))
            // The callback is called exactly once, with a message that names the 5000 ms
            // threshold.
            assertEquals(
                CrashMetadata("anr-1", "ANRError", "ANR", "ANRError: Application Not Responding for at least 5000 ms.", null),
                told.single()
            )
            // After sending, no ANR remains in AnrCache.
            assertEquals(0, AnrCache.count())
        } finally {
            PluginsManager.stop() // the detection thread ends
            activity.pause().stop()
            // Idling runs the pause and stop callbacks posted to the main looper before the
            // callback is cleared.
            shadowOf(Looper.getMainLooper()).idle()
            CommonsLocator.setUserCrashMetadataCallback(null)
        }
    }
}
