/*
 * Follows one plain Activity from creation to destruction, with the native UI trace handler and
 * screen loading registered by hand. It then reads the UI trace and its screen loading row from
 * the APM tables. Both are written asynchronously, so the test polls with waitFor until the ended
 * trace and its loading row appear.
 */
package com.instabug.apm

import android.app.Activity
import com.instabug.apm.screenloading.di.ScreenLoadingServiceLocator
import com.instabug.apm.uitrace.di.UiTraceServiceLocator
import com.instabug.library.settings.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A native screen under APM: its lifecycle, as the APM start registers it, gives its UI trace and screen loading. */
@RunWith(RobolectricTestRunner::class)
class NativeScreensTest {
    @Test
    fun anActivityGetsItsUiTraceAndItsScreenLoading() {
        val app = RuntimeEnvironment.getApplication()
        startInstabug("native-session")
        SettingsManager.getInstance().setCurrentPlatform(2)
        // What the APM start does on the native platform
        val callbacks = UiTraceServiceLocator.getActivityCallbacks()
        // The callbacks object receives the app's activity lifecycle and passes it on to the
        // handlers added to it, here the native UI trace handler.
        app.registerActivityLifecycleCallbacks(callbacks)
        callbacks.addCallbacks(UiTraceServiceLocator.nativeUiTraceHandler)
        // getManager can return null, hence !!; starting the feature lets loading stages be
        // captured for the activity.
        ScreenLoadingServiceLocator.getManager()!!.startFeature()

        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        // Waits for the trace started on resume before the activity is paused and destroyed.
        drain("ui-trace-executor")
        screen.pause().stop().destroy()

        // duration_mu stays null until the trace ends, so a value there means the pause and
        // destroy were processed.
        waitFor { rows("SELECT duration_mu FROM apm_ui_traces WHERE name = 'Activity'").singleOrNull()?.get(0) != null }
        val (traceId, session) = rows("SELECT id, session_id FROM apm_ui_traces WHERE name = 'Activity'").single()
        assertEquals("native-session", session)
        waitFor { rows("SELECT * FROM apm_screen_loading WHERE ui_trace_id = ?", traceId!!).isNotEmpty() }
        val metrics = rows("SELECT metrics FROM apm_screen_loading WHERE ui_trace_id = ?", traceId!!).single()[0]!!
        // Each stage name is checked with its quotes, so create is not matched inside pre_create
        // or post_create.
        listOf("pre_create", "create", "post_create", "start", "resume", "post_resume").forEach { assertTrue(metrics, "\"$it\"" in metrics) }
    }

}
