package com.belmefen.sdk.internal.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.internal.tasks.getPackageInfo2

/**
 * Intent creation for notifications.
 */
internal object NotificationIntents {
  
  /**
   * Build an intent with the given action for a notification.
   * Attaches the notification bundle data as extras.
   * Restricted to the app via setPackage.
   */
  fun buildActionIntent(
    context: Context,
    notification: NotificationBundle,
    action: String?
  ): Intent {
    val intent = Intent()
    intent.action = action
    // setPackage keeps the broadcast or activity resolution inside this app, so other packages
    // cannot receive the notification data.
    intent.setPackage(context.packageName)
    
    // The message id comes from the "mid" key of the payload JSON; with no payload, no id is
    // added.
    val messageId = notification.payloadJson?.let { NotificationBundle.getJsonString("mid", it) }
    
    val extras = notification.bundle
    // An existing MESSAGE_ID extra wins: the payload id is written only when the bundle lacks one.
    // This mutates the notification's own bundle, not a copy.
    if (messageId != null && !extras.containsKey("com.belmefen.sdk.MESSAGE_ID")) {
      extras.putString("com.belmefen.sdk.MESSAGE_ID", messageId)
    }
    intent.putExtras(extras)

    return intent
  }
  
  /**
   * Build an intent to launch the app.
   * Uses the default launch intent for the package, with notification extras.
   * 
   * @return Intent to launch the app, or null if the package or its launch intent is unknown.
   */
  fun buildLaunchIntent(context: Context, extras: Bundle): Intent? {
    val packageManager = context.packageManager
    val packageInfo = context.getPackageInfo2() ?: return null
    // Either lookup failing returns null instead of an intent without a target.
    val packageName = packageInfo.packageName ?: return null

    val intent = packageManager.getLaunchIntentForPackage(packageName)

    if (intent != null) {
      // CLEAR_TOP with SINGLE_TOP reuses a running launcher activity instead of stacking a new
      // one; NEW_TASK is needed because the context may not be an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or 
                      Intent.FLAG_ACTIVITY_SINGLE_TOP or 
                      Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.putExtras(extras)
    }

    // Logs even when the launch intent is null, which is the case worth seeing.
    if (BuildUtils.DEBUG) {
      Log.d("i0", "Loading default intent: $intent")
    }

    return intent
  }
}
