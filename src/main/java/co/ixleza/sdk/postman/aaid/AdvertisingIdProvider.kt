/*
 * Looks up the advertising ID or the limit-ad-tracking flag by binding to the Google Play services
 * advertising ID service on a new thread. Results come back through a main-looper Handler. Public
 * entry points create a fresh helper instance, pass it this instance's context and call
 * startLookup, where the callback type picks which lookup runs. Failure paths go through
 * reportError, which posts onComplete instead of a result. A retrieved ID is cached so later
 * setIdListener calls skip the bind. The enabled flag is read from and written back to the
 * container's settings.
 */
package co.ixleza.sdk.postman.aaid

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import co.ixleza.sdk.AdInfoClient
import co.ixleza.sdk.BooleanCallback
import co.ixleza.sdk.Callback
import co.ixleza.sdk.Emitter
import co.ixleza.sdk.ServiceConnectionWaiter
import co.ixleza.sdk.StringCallback
import co.ixleza.sdk.TrackingController
import co.ixleza.sdk.WdkLogger
import co.ixleza.sdk.di.DiContainer

class AdvertisingIdProvider(private val locator: Emitter) : TrackingController {

    private var mainHandler: Handler? = null
    private var callback: Callback? = null
    private var context: Context? = null
    /**
     * Starts from the persisted setting; locator must be a DiContainer or this cast throws during
     * construction.
     */
    private var aaidEnabled: Boolean = (locator as DiContainer).settings().isAdvertiseObserveEnabled
    private var cachedMaid: String? = null

    /**
     * The handler and callback are stored before the null check so reportError can still post
     * onComplete when context is missing. A callback that is neither a StringCallback nor a
     * BooleanCallback starts no lookup and gets no call.
     */
    private fun startLookup(context: Context?, callback: Callback) {
        this.mainHandler = Handler(Looper.getMainLooper())
        this.callback = callback

        if (null == context) {
            reportError(Exception("Error: context null"))
            return
        }

        if (callback is StringCallback) {
            Thread { lookupAdvertisingId(context) }.start()
            return
        }

        if (callback is BooleanCallback) {
            Thread { lookupFlag(context) }.start()
            return
        }
    }

    private fun lookupFlag(context: Context) {
        try {
            val sc = ServiceConnectionWaiter()
            try {
                // Throws NameNotFoundException when the Play Store package is absent, which the
                // inner catch turns into onComplete.
                context.packageManager.getPackageInfo("com.android.vending", 0)
                val intent = Intent("com.google.android.gms.ads.identifier.service.START")
                intent.setPackage("com.google.android.gms")
                // If bindService returns false, an error is posted, so the callback still receives
                // onComplete.
                if (context.bindService(intent, sc, Context.BIND_AUTO_CREATE)) {

                    // On success only onResult is posted here, not onComplete.
                    val adInfoClient = AdInfoClient(sc.waitForBinder())
                    val flag = adInfoClient.isLimitAdTrackingEnabled()
                    this.mainHandler?.post {
                        (this.callback as? BooleanCallback)?.onResult(flag)
                    }
                } else {
                    reportError(Exception("Error: service bind failed"))
                }
            } catch (ex: Exception) {
                reportError(ex)
            } finally {
                // Runs on every path, including after a bind that returned false.
                context.unbindService(sc)
            }
        } catch (ex: Exception) {
            // also covers a failing unbindService
            reportError(ex)
        }
    }

    private fun lookupAdvertisingId(context: Context) {
        try {
            val sc = ServiceConnectionWaiter()
            try {
                context.packageManager.getPackageInfo("com.android.vending", 0)
                val intent = Intent("com.google.android.gms.ads.identifier.service.START")
                intent.setPackage("com.google.android.gms")
                if (context.bindService(intent, sc, Context.BIND_AUTO_CREATE)) {

                    val adInfoClient = AdInfoClient(sc.waitForBinder())
                    val flag = adInfoClient.isLimitAdTrackingEnabled()
                    this.mainHandler?.post {
                        (this.callback as? BooleanCallback)?.onResult(flag)
                    }

                    // When limit ad tracking is on, the ID is never fetched, and the null id makes
                    // isEmpty true. A StringCallback then gets onComplete, so setIdListener's
                    // listener receives null.
                    val id = if (flag) null else adInfoClient.getAdvertisingId()

                    if (TextUtils.isEmpty(id)) {
                        reportError(Exception("Advertising ID extraction Error: ID Not available"))
                    } else {
                        // id is non-empty in this branch, so the !! cannot fail.
                        this.mainHandler?.post {
                            (this.callback as? StringCallback)?.onResult(id!!)
                        }
                    }
                } else {
                    reportError(Exception("Error: service bind failed"))
                }
            } catch (ex: Exception) {
                reportError(ex)
            } finally {
                context.unbindService(sc)
            }
        } catch (ex: Exception) {
            // also covers a failing unbindService
            reportError(ex)
        }
    }

    /**
     * The exception is not passed on, so callers only learn that the lookup ended without a
     * result. The post runs on the main thread, like the success paths.
     */
    private fun reportError(ex: Exception) {
        this.mainHandler?.post {
            this.callback?.onComplete()
        }
    }

    override fun init(context: Context?) {
        this.context = context
    }

    /**
     * Synchronized covers only the cache check. The lookup finishes asynchronously, so two calls
     * made before a result arrives each start their own lookup.
     */
    @Synchronized
    override fun setIdListener(listener: (String?) -> Unit) {
        WdkLogger.LogWriter.logDebug("Subscribed to MAID fetch")
        val maid = this.cachedMaid
        if (null == maid) {
            // The lookup runs on a new instance, but the anonymous callback writes cachedMaid on
            // this instance, so the cache stays here. The context comes from init and may still be
            // null, which yields onComplete and a null listener call.
            AdvertisingIdProvider(locator).startLookup(context, object : StringCallback {
                override fun onResult(value: String) {
                    WdkLogger.LogWriter.logDebug("Retrieved MAID")
                    cachedMaid = value
                    listener.invoke(value)
                }

                override fun onComplete() {
                    listener.invoke(null)
                }
            })
        } else {
            WdkLogger.LogWriter.logDebug("Retrieved cached MAID")
            listener.invoke(maid)
        }
    }

    override fun isEnabled(): Boolean {
        return aaidEnabled
    }

    /**
     * Only an actual change is logged and persisted; setting the current value again does nothing.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled != this.aaidEnabled) {
            WdkLogger.LogWriter.logInfo("${if (enabled) "Enable" else "Disable"} AAID Service", null)
            this.aaidEnabled = enabled
            (this.locator as DiContainer).settings().setAdvertiseObserveEnabled(enabled)
        }
    }

    override fun setEnabledListener(function: (Boolean) -> Unit) {
        AdvertisingIdProvider(locator).startLookup(context, BooleanCallbackAdapter(function))
    }

    class BooleanCallbackAdapter internal constructor(private val function: (Boolean) -> Unit) : BooleanCallback {
        override fun onResult(value: Boolean) {
            function.invoke(value)
        }

        /**
         * Any failure, such as a null context or a missing Play Store, is reported as true, the
         * same as limited tracking.
         */
        override fun onComplete() {
            function.invoke(true)
        }
    }

}
