/*
 * Describes a session or notification interaction keyed by an ImpressionDefinition code. Its JSON
 * always holds the epoch-seconds date and the code's value, plus whichever optional fields are
 * set.
 */
package com.belmefen.sdk.internal.events

import org.json.JSONObject
import java.util.Date
import java.util.UUID

data class SessionEvent(
    val id: UUID,
    val date: Long,
    val code: ImpressionDefinition,
    val session_hash: String?,
    val notification_id: String?,
    val notification_action: String?,
    val notification_category: String?,
    val notification_button: String?,
    val notification_link: String?,
    val message_id: String?,
    val value: Long?
) {
    /**
     * Generates a random id and stamps the current time in whole seconds, so callers pass only the
     * code and the fields they have. For example, 1500 ms past a second boundary truncates to that
     * second.
     */
    constructor(code: ImpressionDefinition, session_hash: String? = null, notification_id: String? = null, notification_action: String? = null, notification_category: String? = null, notification_button: String? = null, notification_link: String? = null, message_id: String? = null, value: Long? = null) : this(
        UUID.randomUUID(),
        Date(System.currentTimeMillis()).time / 1000,
        code,
        session_hash,
        notification_id,
        notification_action,
        notification_category,
        notification_button,
        notification_link,
        message_id,
        value
    )

    /**
     * The id is not serialized. Each nullable field is written only when it is non-null, so an
     * absent field produces no key rather than a JSON null.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("date", date)
        json.put("code", code.value)
        session_hash?.let { json.put("session_hash", it) }
        notification_id?.let { json.put("notification_id", it) }
        notification_action?.let { json.put("notification_action", it) }
        notification_category?.let { json.put("notification_category", it) }
        notification_button?.let { json.put("notification_button", it) }
        notification_link?.let { json.put("notification_link", it) }
        message_id?.let { json.put("message_id", it) }
        value?.let { json.put("value", it) }
        return json
    }
}
