/*
 * Shows one push message in a WebView. onCreate looks the message up in MessageCache by the ID
 * extra, or requests it through getMessage if it is not cached. It then styles the action bar from
 * the message and, on the notification scope, loads the message (only on a fresh start) and marks
 * it read through MessageStream. loadMessage does one of three things: hands a non-http URL to
 * another app and finishes, loads a link message's URL directly, or passes a LoadHtmlRequest to
 * Rating.a with callbacks built on this activity. The error layout is faded in or out around these
 * loads, and WebView history is kept across instance state and walked by back navigation.
 */
package com.belmefen.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.window.OnBackInvokedDispatcher

import androidx.annotation.Keep
import androidx.media3.common.Rating

import com.belmefen.sdk.internal.message.ErrorLayoutAnimatorListener
import com.belmefen.sdk.internal.message.HtmlLoadSuccessCallback
import com.belmefen.sdk.internal.message.MessageFetchErrorCallback
import com.belmefen.sdk.internal.message.MessageReceivedErrorCallback
import com.belmefen.sdk.internal.message.MessageWebViewClient
import com.belmefen.sdk.internal.message.ProgressWebChromeClient
import com.belmefen.sdk.internal.device.GetMessageRequest
import com.belmefen.sdk.internal.device.LoadHtmlRequest
import com.belmefen.sdk.internal.notification.BuildUtils
import com.belmefen.sdk.internal.notification.MessageCache
import com.belmefen.sdk.internal.notification.SdkManager
import com.belmefen.sdk.model.Message
import com.alneto.on_app.R

import kotlinx.coroutines.launch

import com.belmefen.sdk.internal.network.Pack

class MessageActivity : Activity() {

    /**
     * Both lateinit views are assigned in onCreate, so every lifecycle and menu method here
     * assumes onCreate has already run.
     */
    lateinit var errorLayout: RelativeLayout
    lateinit var mWebView: WebView
    var shareIntent: Intent? = null
    /**
     * Stays null when the ID extra is missing or not in MessageCache, which hides the share item
     * and makes refresh a no-op.
     */
    var message: Message? = null

    /**
     * Saves the WebView's back/forward history into the bundle. onRestoreInstanceState puts it
     * back, which is why onCreate skips loadMessage when a saved state exists.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mWebView.saveState(outState)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mWebView.restoreState(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before every findViewById call below, or the error layout and WebView lookups
        // would find nothing.
        setContentView(R.layout.activity_stream)

        errorLayout = findViewById<View>(R.id.errorLayout) as RelativeLayout

        if (TextUtils.isEmpty(title)) {
            setTitle(R.string.message)
        }

        // A thin indeterminate bar is laid over the top of the content. It is 18dp tall with a
        // -7dp top margin, so at density 2.0 it is 36px tall and pulled up 14px.
        val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.isIndeterminate = true
        var lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18F, resources.displayMetrics).toInt()
        )
        lp.setMargins(
            0,
            0 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7F, resources.displayMetrics).toInt(),
            0,
            0
        )
        progressBar.layoutParams = lp
        (window.decorView as FrameLayout).findViewById<FrameLayout>(android.R.id.content)!!.addView(progressBar)

        // On Android 13 and later, back is handled by this callback; on older versions
        // onBackPressed does the same thing. Either way the WebView history is walked first, and
        // the activity finishes only when there is nothing to go back to.
        if (BuildUtils.isAndroid13OrLater()) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                } else {
                    finish()
                }
            }
        }

        // The back callback above reads mWebView only when back is pressed, which is after this
        // assignment.
        mWebView = findViewById<View>(R.id.webView) as WebView
        mWebView.settings.javaScriptEnabled = true

        mWebView.webViewClient = MessageWebViewClient(this)
        // The chrome client gets the bar created above so page progress can drive it.
        mWebView.webChromeClient = ProgressWebChromeClient(progressBar)

        // Remote WebView debugging is switched on only when the app is built debuggable.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            // enable remote debugging for debug builds
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // The key matches the one written by both intentForMessage variants.
        val messageId = intent.getStringExtra("com.belmefen.sdk.MESSAGE_ID")
        messageId?.let {
            message = MessageCache.getMessageById(it)
        }
        // On a cache miss, a fetch is requested only if an ID was supplied; with no ID the
        // activity stays empty.
        if (message == null) {
            messageId?.let {
                getMessage(it)
            }
        }

        // Called even when message is null, which yields the default white-on-black style and the
        // generic title.
        applyActionBarStyle(message)

        message?.let {
            SdkManager.getInstance().notificationScope.value.launch {
                // A restored instance relies on the WebView state restored in
                // onRestoreInstanceState instead of reloading, but setMessageRead still runs on
                // every creation.
                if (savedInstanceState == null) {
                    loadMessage(it)
                }
                MessageStream.setMessageRead(it)
            }
        }
    }


    /**
     * An empty ID sends nothing. Otherwise a GetMessageRequest goes to Rating.a with success and
     * failure callbacks that both hold this activity.
     */
    private fun getMessage(messageId: String) {
        if (messageId != null && messageId.isNotEmpty()) {
            Rating.a(
                SdkManager.getInstance().scope,
                "get_message",
                GetMessageRequest(messageId),
                MessageReceivedSuccessCallback(this),
                MessageFetchErrorCallback(this),
                4
            )
        }
    }

    /**
     * Fades the error layout in over the platform's short animation time. The listener gets true
     * here and false in loadMessage; _access$showError wraps this call in runOnUiThread for
     * callers off the main thread.
     */
    fun showError() {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        errorLayout.animate()
            .setDuration(shortAnimTime.toLong())
            .alpha(1f)
            .setListener(ErrorLayoutAnimatorListener(this, true))
    }


    /**
     * The error layout is faded out first, so a retry from onRefreshPressed clears a previous
     * error before loading again.
     */
    fun loadMessage(message: Message){
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // Hide the error layout while the message loads
        errorLayout.animate()
            .setDuration(shortAnimTime.toLong())
            .alpha(0f)
            .setListener(ErrorLayoutAnimatorListener(this, false))

        message?.url?.let {
            if (it.isNotEmpty() && it.length > "1234".length && !it.substring(0, "1234".length).equals("http", true)) {
                // Links that are not http(s) are handed to another app
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(message?.url)
                // If no app can handle the URL, the error is shown and the activity stays open; on
                // success it finishes, since it has nothing to display.
                if (!startActivitySafely(intent)) {
                    val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
                    errorLayout.animate()
                        .setDuration(shortAnimTime.toLong())
                        .alpha(1f)
                        .setListener(ErrorLayoutAnimatorListener(this, true))
                    return
                }
                finish()
                return
            }
        }

        // Link messages load their URL straight into the WebView; a null URL returns with nothing
        // loaded and the error layout hidden.
        if ("link_message" == message.type) {
            val url = message?.url ?: return
            mWebView.loadUrl(url)
        } else {
            var url: String = ""
            if ("link_message" == message.type) {
                url = message?.url ?: ""
            } else {
                // Other messages pair the HTML request with a Uri parsed from Pack.baseUrl, which
                // is given to HtmlLoadSuccessCallback.
                url = Pack.baseUrl
            }
            val uri = Uri.parse(url)
            Rating.a(
                SdkManager.getInstance().scope,
                "load_html",
                LoadHtmlRequest(message),
                HtmlLoadSuccessCallback(this, uri),
                MessageReceivedErrorCallback(this, message),
                4
            )
        }

    }


    @Suppress("DEPRECATION")
    fun applyActionBarStyle(message: Message?) {
        var fgColor = 0xFFFFFFFF.toInt()
        var bgColor = 0xFF000000.toInt()
        var messageTitle = resources.getString(R.string.message)

        message?.let {
            // fgColor and bgColor must be hex without the leading '#', e.g. "FF0000" becomes
            // "#FF0000"; Color.parseColor throws IllegalArgumentException on anything it cannot
            // parse.
            fgColor = Color.parseColor("#" + it.fgColor)
            bgColor = Color.parseColor("#" + it.bgColor)
            messageTitle = it.title
        }

        val actionBar = actionBar
        if (actionBar != null) {
            // A transparent colour resource is set as the icon so no app icon shows beside the
            // title.
            actionBar.setIcon(android.R.color.transparent)
            actionBar.setBackgroundDrawable(ColorDrawable(bgColor))
            actionBar.setDisplayHomeAsUpEnabled(true)

            // Create a spannable in order to create a colored 'ActionBar' title
            val builder = SpannableString(messageTitle)
            // The span covers the whole title, so the entire text takes fgColor; an empty title
            // gets a zero-length span.
            builder.setSpan(
                ForegroundColorSpan(fgColor),
                0,
                builder.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            actionBar.title = builder
        }
    }

    /**
     * Used below Android 13, mirroring the OnBackInvokedCallback registered in onCreate.
     */
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.message, menu)
        // The share item is visible only when the loaded message has share set to true; with no
        // message it is hidden.
        menu.findItem(R.id.menu_item_share).isVisible = message?.share ?: false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle presses on the action bar items
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_item_share -> {
                // With a share intent, this returns whether the chooser could be started. When
                // shareIntent is null, the selection falls through to super.
                shareIntent?.let {
                    return startActivitySafely(Intent.createChooser(it, null))
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    public override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }

    /**
     * Reloads the current message, including the error-layout fade-out; does nothing if no message
     * was found.
     */
    fun onRefreshPressed(v: View) {
        message?.let {
            loadMessage(it)
        }
    }

    /**
     * Turns ActivityNotFoundException into a false return with a logged warning, so callers can
     * show an error instead of crashing.
     */
    fun startActivitySafely(intent: Intent): Boolean {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG,"Activity not found")
            return false
        }
        return true
    }

    @Keep
    companion object {
        const val TAG = "MessageActivity"

        /**
         * Returns an Intent that will open the [MessageActivity] with the supplied [Message].
         *
         * @param context The context.
         * @param extras The extras specifying custom properties of the [Message].
         * @param message The message.
         * @return An intent that will open the [MessageActivity] with the supplied [Message].
         */
        /** Shows the error view from any thread. */
        @JvmStatic
        fun `_access$showError`(activity: MessageActivity) = activity.runOnUiThread { activity.showError() }

        /**
         * The message is cached here if absent, so that onCreate's MessageCache.getMessageById
         * lookup finds it without a network fetch.
         */
        fun intentForMessage(context: Context, extras: Bundle?, message: Message): Intent {
            val intent = Intent(context, MessageActivity::class.java)
            intent.putExtra("com.belmefen.sdk.MESSAGE_ID", message.id)

            if (!MessageCache.messageCache.containsKey(message.id)) {
                // The message is not cached yet, cache it so it can be looked up by ID
                MessageCache.cacheMessage(message)
            }

            // putExtras runs after the ID is written, so an extras entry with the same MESSAGE_ID
            // key would replace it.
            if (extras != null) {
                intent.putExtras(extras)
            }
            return intent
        }

        /**
         * Returns an Intent that will open the [MessageActivity] with the supplied message ID.
         *
         * @param context The context.
         * @param extras The extras specifying custom properties of the [Message].
         * @param messageId The message ID.
         * @return An intent that will open the [MessageActivity] with the supplied message ID.
         */
        fun intentForMessage(context: Context, extras: Bundle?, messageId: String): Intent {
            // Nothing is cached here, so unless the ID is already in MessageCache, the activity
            // falls back to getMessage.
            val intent = Intent(context, MessageActivity::class.java)
            intent.putExtra("com.belmefen.sdk.MESSAGE_ID", messageId)
            if (extras != null) {
                intent.putExtras(extras)
            }
            return intent
        }
    }
}
