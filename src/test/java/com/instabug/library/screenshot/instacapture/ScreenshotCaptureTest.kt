/*
 * Captures the screen through `IOScreenshotDispatcher` and checks real pixels. Views registered
 * with `Instabug.addPrivateViews` come back black and other views in their own colour, including a
 * view inside a dialog shown over the activity. Under low memory the capture fails with
 * `LowMemoryException` and the user sees a toast. `capture` submits a request whose callback
 * stores either the bitmap or the throwable in one `AtomicReference`, then waits until it is set.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.instabug.Main
import com.instabug.library.Instabug
import com.instabug.library.internal.utils.memory.LowMemoryException
import com.instabug.library.screenshot.ScreenshotCaptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicReference

/** Screenshots drawn with real pixels (Robolectric's native graphics; its legacy graphics draw none). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotCaptureTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own activity, already through
     * `setup`.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val result = AtomicReference<Any>()

    private fun capture(): Any {
        IOScreenshotDispatcher.submit(Request.create(RequestArgs(activity, 0, object : ScreenshotCaptor.CapturingCallback {
            override fun onCapturingFailure(throwable: Throwable) = result.set(throwable)
            override fun onCapturingSuccess(bitmap: Bitmap) = result.set(bitmap)
        })))
        assertTrue(Main.waitFor { result.get() != null })
        return result.get()
    }

    /**
     * Reads the pixel at the view's centre on screen. For example, a 100×100 view at screen
     * position (100, 0) is read at (150, 50).
     */
    private fun Bitmap.colorAtCenterOf(view: View): Int {
        val location = IntArray(2).also(view::getLocationOnScreen)
        return getPixel(location[0] + view.width / 2, location[1] + view.height / 2)
    }

    @Test
    fun privateViewComesBackBlackAndPlainViewAsDrawn() {
        val privateView = View(activity).apply { setBackgroundColor(Color.RED) }
        val plainView = View(activity).apply { setBackgroundColor(Color.GREEN) }
        activity.setContentView(LinearLayout(activity).apply {
            addView(privateView, 100, 100)
            addView(plainView, 100, 100)
        })
        Instabug.addPrivateViews(privateView)
        // Waits for layout so the views have a size and their centres lie inside them.
        Main.waitFor { privateView.width > 0 }

        val bitmap = capture() as Bitmap
        // The private view is drawn red, so black shows the capture masked it.
        assertEquals(Color.BLACK, bitmap.colorAtCenterOf(privateView))
        assertEquals(Color.GREEN, bitmap.colorAtCenterOf(plainView))
    }

    @Test
    fun privateViewOfADialogOverTheActivityComesBackBlack() {
        activity.setContentView(View(activity).apply { setBackgroundColor(Color.GREEN) })
        val privateView = View(activity).apply { setBackgroundColor(Color.RED) }
        val plainView = View(activity).apply { setBackgroundColor(Color.BLUE) }
        // The dialog has its own window over the activity, and its private view must still be
        // masked.
        AlertDialog.Builder(activity).setView(LinearLayout(activity).apply {
            addView(privateView, 80, 80)
            addView(plainView, 80, 80)
        }).show()
        Instabug.addPrivateViews(privateView)
        Main.waitFor { privateView.width > 0 }

        val bitmap = capture() as Bitmap
        assertEquals(Color.BLACK, bitmap.colorAtCenterOf(privateView))
        assertEquals(Color.BLUE, bitmap.colorAtCenterOf(plainView))
    }

    @Test
    fun lowMemoryFailsTheCaptureAndTellsTheUser() {
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The low-memory state is set before capture, so the request fails instead of drawing.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })

        assertTrue(capture() is LowMemoryException)
        // The toast is shown asynchronously, so the test waits for it before reading its text.
        assertTrue(Main.waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Couldn't take a screenshot: the device is low on memory", ShadowToast.getTextOfLatestToast())
    }
}
