/*
 * Builds the banner's views from MessageViewParams and adds its container directly to the
 * activity's WindowManager, outside the activity's view tree. Setting isShown to true adds the
 * container once and registers an attach listener on the decor view and a connectivity receiver;
 * hideBanner undoes both and removes the container, fading it first when it is visible. The added
 * and hidden flags pair each registration with exactly one removal and stop a hidden banner from
 * coming back. Timed work goes through messages to InAppMessageHandler.
 */
package com.belmefen.sdk.internal.notification

import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belmefen.sdk.internal.swipe.SwipeDismissTouchListener
import kotlinx.coroutines.launch

/**
 * An in-app notification: a banner at the top of the activity's window with the message's image,
 * title and text. A tap runs the click listener; a swipe dismisses it; it hides itself after
 * [hideDelay]; once hidden, the dismiss listener runs. While it is up, it leaves with the activity's
 * window, and a connectivity change restarts its [hideDelay].
 */
class MessageView(params: MessageViewParams) {
    val anchorView: View = params.activity.window.decorView
    val windowManager: WindowManager = params.activity.windowManager
    val handler = InAppMessageHandler(this)
    val messageHandler get() = handler
    var autoHide = true
    var hideDelay = 6000
    var placeholderBitmap: Bitmap? = null
    private val dismissListener = params.dismissListener
    private val appContext = params.activity.applicationContext
    private val attachListener = PopupAttachListener(this)
    private val reconnectReceiver = ReconnectReceiver(this)

    private val image = ImageView(params.activity)
    val container: ViewGroup = FrameLayout(params.activity)

    var thumbnail: Bitmap? = null
        set(value) {
            field = value
            image.setImageBitmap(value)
        }

    init {
        val content = LinearLayout(params.activity)
        content.orientation = LinearLayout.VERTICAL
        content.setBackgroundColor(0xF0202020.toInt())
        content.addView(image)
        // A null title or body still adds an empty TextView, so the content always has an image
        // row and two text rows.
        for (text in listOf(params.title, params.body)) {
            content.addView(TextView(params.activity).apply { this.text = text; setTextColor(0xFFFFFFFF.toInt()) })
        }
        content.setOnClickListener(params.clickListener)
        content.setOnTouchListener(SwipeDismissTouchListener(content, ConfigHolder(this)))
        container.addView(content)
        // The image loads on the SDK's notification scope only when imageUrl is set, so the
        // constructor does not wait for it.
        params.imageUrl?.let { SdkManager.create().notificationScope.value.launch { ImageLoadTask(this@MessageView, it).load() } }
    }

    /** Set as the container is added, before the window's first layout gives it a token. */
    private var added = false
    /** A banner once hidden stays hidden, even when its image arrives later. */
    private var hidden = false

    val isVisible: Boolean get() = added && container.visibility == View.VISIBLE

    var isShown: Boolean
        get() = isVisible
        set(shown) {
            // false always goes to hideBanner; for a banner that was never added, hideBanner
            // returns early and leaves hidden false, so the banner can still be shown later.
            if (!shown) return hideBanner()
            if (hidden) return
            if (!added) {
                // TYPE_APPLICATION_PANEL needs the anchor's window token, so the decor view must
                // already be attached or addView throws BadTokenException; FLAG_NOT_FOCUSABLE
                // leaves key events and focus with the activity.
                val lp = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
                )
                lp.gravity = Gravity.TOP
                lp.token = anchorView.windowToken
                windowManager.addView(container, lp)
                added = true
                // The listener and receiver are registered only on the first show, so showing an
                // added banner again does not register them twice.
                anchorView.addOnAttachStateChangeListener(attachListener)
                @Suppress("DEPRECATION")
                appContext.registerReceiver(reconnectReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
            container.visibility = View.VISIBLE
            handler.sendEmptyMessage(2)
        }

    /** Keeps the banner on the anchor's window. */
    fun updatePosition() {
        if (container.windowToken != null) windowManager.updateViewLayout(container, container.layoutParams)
    }

    /**
     * Fades the banner's content out; the animation's end removes the container. A swiped banner is
     * already out of sight.
     */
    fun hideBanner() {
        handler.removeMessages(3)
        // The guard matters because unregisterReceiver throws for a receiver that was never
        // registered, and removeView fails for a view that was never added.
        if (!added) return
        anchorView.removeOnAttachStateChangeListener(attachListener)
        appContext.unregisterReceiver(reconnectReceiver)
        if (container.visibility == View.VISIBLE) {
            val exit = AlphaAnimation(1f, 0f)
            exit.duration = 300
            exit.setAnimationListener(PopupAnimationListener(this))
            // The fade runs on the content child while the container stays in the window until the
            // animation listener removes it.
            container.getChildAt(0).startAnimation(exit)
        } else {
            windowManager.removeView(container)
        }
        // Both flags change before the dismiss listener runs, and the listener runs as hiding
        // starts, not when the fade ends; setting isShown from inside it neither shows the banner
        // again nor removes it twice.
        added = false
        hidden = true
        dismissListener?.invoke()
    }
}
