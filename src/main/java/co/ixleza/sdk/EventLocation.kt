/*
 * Pairs a latitude and longitude, both held as Double values.
 */
package co.ixleza.sdk

data class EventLocation(val latitude: Double, val longitude: Double) {
    override fun toString(): String {
        return "EventLocation(latitude=$latitude, longitude=$longitude)"
    }
}
