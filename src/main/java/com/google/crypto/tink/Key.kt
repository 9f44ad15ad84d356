package com.google.crypto.tink

import com.belmefen.sdk.enums.NotificationActionState
import com.belmefen.sdk.internal.message.NotificationAction

/** The messaging SDK's own helper under this name (tink is not on the class path). */
internal object Key {
    /** An action with an intent of its own runs in the background; one without opens the app. */
    @JvmStatic
    fun a(action: NotificationAction): NotificationActionState =
        if (action.intent == null) NotificationActionState.ACTION_STATE_FOREGROUND
        else NotificationActionState.ACTION_STATE_BACKGROUND
}
