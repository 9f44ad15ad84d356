package com.belmefen.sdk.internal

import android.app.Activity
import android.os.Bundle
import com.belmefen.sdk.internal.notification.SdkManager

internal class NotificationActivity : Activity() {

    /**
     * Hands the launching intent to the intent handler, then finishes. Nothing is handed on when no
     * handler is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SdkManager.instance == null) SdkManager.instance = SdkManager()
        SdkManager.instance!!.notificationIntentHandler?.handleIntent(intent)
        finish()
    }
}
