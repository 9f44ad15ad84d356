/*
 * Two plain constants with no data, compared by identity.
 */
package com.belmefen.sdk.enums

/** Whether a notification action opens the app or runs its own intent in the background. */
enum class NotificationActionState {
    ACTION_STATE_FOREGROUND,
    ACTION_STATE_BACKGROUND,
}
