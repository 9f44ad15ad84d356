/*
 * Whenever the system reports a screen capture on an activity this callback is registered with, it
 * calls getInvocationRequested on the invocation manager from an IO-pool task.
 */
package com.instabug.library.invocation.invoker.screenshotcaptorregistery

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi
import com.instabug.library.invocation.InvocationManagerContract
import com.instabug.library.util.threading.PoolProvider

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
internal class IBGRegistryScreenCaptureCallback(private val invocationManager: InvocationManagerContract?) : Activity.ScreenCaptureCallback {
    override fun onScreenCaptured() {
        // The call runs on the IO pool, not the callback's thread, and its result is discarded; a
        // null manager makes the task do nothing.
        PoolProvider.postIOTask {
            invocationManager?.getInvocationRequested()
        }
    }
}
