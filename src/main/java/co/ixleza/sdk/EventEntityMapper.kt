/*
 * Turns a stored event into an EventDto whose properties carry the event's ids, its timestamp and
 * fixed source, agent and mode values.
 */
package co.ixleza.sdk

internal object EventEntityMapper {

    @JvmStatic
    internal fun map(input: EventEntity): EventDto {
        // The keys are written into the entity's own map, which the DTO then shares; with null
        // attributes nothing is added and properties stays null.
        return input.attributes?.let { map ->
            map["websiteid"] = input.websiteId.toString()
            map["deviceid"] = input.deviceId
            input.device?.let {
                map["device"] = it
            }
            map["visitid"] = input.visitId.toString()
            map["sequenceid"] = input.sequenceId.toString()
            map["source"] = "app"
            map["agent"] = "sdk:android"
            map["clienttimestamp"] = input.createdAt.toString()
            map["pageviewid"] = input.pageViewId.toString()
            map["mode"] = "0"
            map["testmode"] = "0"
        }.let {
            EventDto(
                name = input.name,
                properties = input.attributes
            )
        }
    }
}
