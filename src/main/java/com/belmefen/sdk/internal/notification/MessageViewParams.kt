/*
 * Every field except the activity may stay null; MessageView reads or copies the fields while it
 * is built, so later changes do not reach a banner that already exists.
 */
package com.belmefen.sdk.internal.notification

import android.app.Activity
import android.view.View

/** What an in-app notification shows, and what a tap on it does. */
class MessageViewParams(val activity: Activity) {
    var title: String? = null
    var body: String? = null
    var imageUrl: String? = null
    var dismissListener: (() -> Unit)? = null
    var clickListener: View.OnClickListener? = null
}
