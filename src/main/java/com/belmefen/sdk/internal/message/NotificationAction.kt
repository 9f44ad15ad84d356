package com.belmefen.sdk.internal.message

import android.content.Intent
import androidx.core.app.RemoteInput

internal class NotificationAction {
    private var key: String? = ""

    var intent: Intent? = null

    var flags = 0

    var requestCode = 0

    var remoteInput: RemoteInput? = null

    var label: CharSequence = ""

    /**
     * Equality depends only on label, and hashCode matches that by hashing only label.
     */
    override fun equals(other: Any?): Boolean = (other is NotificationAction) && label == other.label

    override fun hashCode(): Int = label.hashCode() + 770
}
