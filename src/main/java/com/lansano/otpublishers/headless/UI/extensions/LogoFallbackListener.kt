/*
 * Receives the result of a Glide load of the fallback logo and writes one debug line naming the
 * logo and the URL, whatever the outcome. Both callbacks return false, so Glide still hands the
 * outcome to the target as usual.
 */
package com.lansano.otpublishers.headless.UI.extensions

import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * Listener of the fallback logo load: it only logs, so a failed fallback is not retried.
 */
internal class LogoFallbackListener(
    private val logoName: String,
    private val fallbackUrl: String,
    private val logoView: ImageView,
    private val logoId: Int
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        OTLogger.log("OneTrust", Log.DEBUG, "Logo shown for $logoName failed for fallback url $fallbackUrl")
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        OTLogger.log("OneTrust", Log.DEBUG, "Logo shown for $logoName for fallback url $fallbackUrl")
        return false
    }
}
