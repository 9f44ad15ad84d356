/*
 * Carries an event's name and string properties, as EventEntityMapper builds them from stored
 * events.
 */
package co.ixleza.sdk

data class EventDto internal constructor(
        val name: String? = null,
        val properties: HashMap<String, String>? = null) {

    override fun toString(): String {
        return "EventDTO(name=$name, properties=$properties)"
    }
}
