/*
 * Each code carries a wire string and an impression-type string; eventSpecs holds the constants
 * once, in declaration order.
 */
package com.belmefen.sdk.internal.events

/** The session event codes; [impressionType] ties a message impression to its code. */
enum class ImpressionDefinition(val value: String, val impressionType: String) {
    SESSION_START("session_start", ""),
    SESSION_END("session_end", ""),
    MESSAGE_DETAIL_VIEW("message_detail_view", "1"),
    MESSAGE_IN_APP_TAP("message_in_app_tap", ""),
    ;

    companion object {
        val eventSpecs = values().toList()
    }
}
