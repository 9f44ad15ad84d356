package com.instabug.library.invocation.invoker.screenshotcaptorregistery

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.PermissionUtils
import com.instabug.library.util.threading.PoolProvider

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
internal class ScreenCaptureRegistrar(private val ibgRegistryScreenCaptureCallback: IBGRegistryScreenCaptureCallback) : ActivityScreenshotCaptor {

    // As Manifest.permission.DETECT_SCREEN_CAPTURE is required to enable registering the callback.
    // if security exception due to missing permission happened, it will be handled by outer try catch.
    @SuppressLint("MissingPermission")
    override fun detach(activity: Activity) {
        try {
            if (hasScreenCapturePermission(activity)) {
                activity.unregisterScreenCaptureCallback(ibgRegistryScreenCaptureCallback)
            }
        } catch (t: Throwable) {
            // Any Throwable, including a SecurityException, is reported as non-fatal so that the
            // activity lifecycle never crashes here.
            IBGDiagnostics.reportNonFatalAndLog(t, "Error happened while unregistering ScreenCaptureCallback", "IBG-Core")
        }
    }

    // As Manifest.permission.DETECT_SCREEN_CAPTURE is required to enable registering the callback.
    // if security exception due to missing permission happened, it will be handled by outer try catch.
    @SuppressLint("MissingPermission")
    override fun attach(activity: Activity) {
        try {
            if (hasScreenCapturePermission(activity)) {
                // Capture events are delivered on the main executor; the callback itself hands the
                // work off to the IO pool.
                activity.registerScreenCaptureCallback(PoolProvider.getInstance().mainExecutor, ibgRegistryScreenCaptureCallback)
            }
        } catch (t: Throwable) {
            // A failure here is only reported, so screen capture events are simply not received
            // for this activity.
            IBGDiagnostics.reportNonFatalAndLog(t, "Error happened while registering ScreenCaptureCallback", "IBG-Core")
        }
    }

    /**
     * Checks against the application context; when false, a warning is logged and the caller skips
     * the platform call entirely.
     */
    private fun hasScreenCapturePermission(activity: Activity): Boolean {
        return PermissionUtils.hasPermission(activity.applicationContext, Manifest.permission.DETECT_SCREEN_CAPTURE).also {
            if (!it) {
                InstabugSDKLogger.w("IBG-Core", "DETECT_SCREEN_CAPTURE permission is not granted")
            }
        }
    }
}
