package com.belmefen.sdk.internal.message

import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput

internal class NotificationAction {
    var category: String? = ""

    var icon = 0

    var payload: Bundle? = null

    var intent: Intent? = null

    var flags = 0

    var requestCode = 0

    var input: RemoteInput? = null

    var title: CharSequence? = ""

    /**
     * Equality depends only on title, and hashCode matches that by hashing only title.
     */
    override fun equals(other: Any?): Boolean = (other is NotificationAction) && title == other.title

    override fun hashCode(): Int = title.hashCode() + 770
}
