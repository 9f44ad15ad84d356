/*
 * Immutable record of a tapped notification action's title, category and state.
 */
package com.belmefen.sdk.model

import com.belmefen.sdk.enums.NotificationActionState

data class ActionTapped(
    @JvmField val title: String,
    @JvmField val category: String,
    @JvmField val actionState: NotificationActionState
)
