package com.belmefen.sdk.model

import com.belmefen.sdk.enums.NotificationActionState

/**
 * Holds the title, category and state of a notification action that was tapped.
 */
data class ActionTapped(
    val title: String,
    val category: String,
    val actionState: NotificationActionState
)
