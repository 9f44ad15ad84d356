/*
 * Listens to a Glide logo request, logs whether it succeeded, and on failure retries once with a
 * fallback url. The retry is posted to the main looper and uses a LogoFallbackListener with a
 * 10-second network timeout. Both callbacks return false, so Glide still updates the target
 * itself.
 */
package com.lansano.otpublishers.headless.UI.extensions

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

internal class LogoLoadListener(
    private val logoId: Int,
    private val logoView: ImageView,
    private val logoName: String,
    private val logoUrl: String,
    private val fallbackUrl: String) : RequestListener<Drawable> {

    /**
     * Milliseconds passed as HttpGlideUrlLoader.TIMEOUT for the retry, so 10000 gives 10 seconds.
     */
    private val timeoutMillis: Int = 10000

    private fun onLoadFailed() {
        OTLogger.log(
            "OneTrust",
            Log.DEBUG,
            "Logo shown for $logoName failed for url $logoUrl"
        )

        // Retrying the url that just failed would repeat the same failure, so when both urls are
        // equal the method only logs.
        if (logoUrl == fallbackUrl) return

        // Retry with the fallback url on the main thread
        Handler(Looper.getMainLooper()).post {
            // A separate listener handles the retry, so a second failure does not re-enter this
            // retry path.
            val listener = LogoFallbackListener(logoName, fallbackUrl, logoView, logoId)
            try {
                Glide.with(logoView)
                    .load(fallbackUrl)
                    .fitCenter()
                    .apply(RequestOptions().set(HttpGlideUrlLoader.TIMEOUT, timeoutMillis))
                    .listener(listener)
                    .into(logoView)
            } catch (e: Exception) {
                OTLogger.log("OneTrust", Log.DEBUG, "error on showing $logoName logo, $e")
            }
        }
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        onLoadFailed()
        // Returning false leaves failure handling to Glide, such as showing an error drawable.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        OTLogger.log(
            "OneTrust",
            Log.DEBUG,
            "Logo shown for $logoName for url $logoUrl"
        )
        return false
    }
}
