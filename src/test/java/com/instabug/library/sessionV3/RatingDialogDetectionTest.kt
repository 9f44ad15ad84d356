/*
 * Checks detection of the review dialog. When an activity named `PlayCoreDialogWrapperActivity` is
 * shown and closed during a manual session, the session keeps rating-dialog data as JSON, which
 * `sessionData` reads for the running session's id. `showDialog` takes that activity from `setup`
 * to destroy, optionally showing the keyboard through IME window insets for a while. `settle`
 * drains the session and rating-dialog queues and the main looper between steps. Tests compare the
 * recorded times and the `csr` value with an API call recorded through `recordDialogApi`, whose
 * timestamp is `System.nanoTime() / 1000`.
 */
package com.instabug.library.sessionV3

import android.app.Activity
import android.os.Looper
import android.view.WindowInsets
import com.instabug.early_crash.startSdk
import com.instabug.library.CoreSessionManager
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.sessionV3.di.SessionDependencies
import com.instabug.library.sessionV3.manager.SessionV3Manager
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.instabug.InstabugServer
import java.util.concurrent.TimeUnit

/** The review dialog's host activity, as the detection knows it: by its simple name. */
class PlayCoreDialogWrapperActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class RatingDialogDetectionTest {
    /**
     * Manual session control is always on. Detection and the cooldown vary, and the cooldown
     * defaults to 60,000 ms.
     */
    private fun features(detection: Boolean, cooldownMs: Long = 60_000) = JSONObject().put("control_session_manually", true)
        .put("rating_dialog_detection", JSONObject().put("enabled", detection).put("custom_dialog", true).put("cooldown_ms", cooldownMs))

    /**
     * Three rounds let work that one queue posts to the other queue, or to the main thread, also
     * run before the test goes on.
     */
    private fun settle() = repeat(3) {
        for (key in listOf("V3_SESSION_EXECUTOR", "RATING_DIALOG_EXECUTOR")) {
            PoolProvider.getInstance().orderedExecutor.submit(key) {}.get(10, TimeUnit.SECONDS)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Shows the dialog's activity, with the keyboard shown for a while if asked, then closes it. */
    private fun showDialog(keyboard: Boolean) {
        val dialog = Robolectric.buildActivity(PlayCoreDialogWrapperActivity::class.java).setup()
        settle()
        // Sends insets with the IME shown or hidden to the dialog's decor view, which is how
        // keyboard visibility reaches the detection.
        val ime = { shown: Boolean ->
            dialog.get().window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), shown).build())
        }
        // The sleeps add up to 10 + 30 + 10 = 50 ms with the keyboard, or 20 ms without it. They
        // bound the times asserted below.
        Thread.sleep(10)
        if (keyboard) {
            ime(true)
            Thread.sleep(30)
            ime(false)
        }
        Thread.sleep(10)
        dialog.pause().stop().destroy()
        settle()
    }

    private fun sessionData() = SessionV3Manager.instance.getRatingDialogData(InstabugCore.getRunningSession()!!.id)?.let(::JSONObject)

    @Before
    fun noSession() = CoreSessionManager.getInstance().endSession()

    @Test
    fun reviewDialogIsKeptWithTheSessionWithItsKeyboardTimeAndTheApiCall() = InstabugServer.start().use { server ->
        startSdk(server, features(detection = true))
        Instabug.startSession()
        SessionDependencies.instance.ratingDialogRecorder.recordDialogApi(System.nanoTime() / 1000L)
        showDialog(keyboard = true)
        val data = sessionData()!!
        // At least the 50 ms of sleeps, or 50,000 in these microsecond values.
        assertTrue(data.getLong("dmus") >= 50_000)
        // The keyboard time covers at least the 30 ms sleep and is shorter than the whole dialog
        // time.
        assertTrue(data.getLong("kdmus") in 30_000 until data.getLong("dmus"))
        assertTrue(data.getLong("etmus") > 0)
        assertEquals(1, data.getInt("csr")) // within the cooldown after the API call
    }

    @Test
    fun eachDialogCountsItsOwnKeyboardAndTheApiCallHoldsOnlyInItsSession() = InstabugServer.start().use { server ->
        startSdk(server, features(detection = true, cooldownMs = 0))
        SessionDependencies.instance.ratingDialogRecorder.recordDialogApi(System.nanoTime() / 1000L) // no session runs: not kept
        settle()
        Instabug.startSession()
        showDialog(keyboard = true)
        // The API call made before any session ran is not applied to this dialog.
        assertFalse(sessionData()!!.has("csr"))
        SessionDependencies.instance.ratingDialogRecorder.recordDialogApi(System.nanoTime() / 1000L)
        showDialog(keyboard = false)
        val second = sessionData()!! // replaces the first
        // The second dialog had no keyboard shown, so its data has no keyboard time.
        assertFalse(second.has("kdmus"))
        assertEquals(2, second.getInt("csr")) // past the cooldown
        Instabug.endSession()
        // A new session does not inherit the API call recorded in the previous one.
        Instabug.startSession()
        showDialog(keyboard = false)
        assertFalse(sessionData()!!.has("csr"))
    }

    @Test
    fun noDialogIsKeptWhileTheDetectionIsOff() = InstabugServer.start().use { server ->
        startSdk(server, features(detection = false))
        Instabug.startSession()
        showDialog(keyboard = true)
        assertNull(sessionData())
    }
}
