/*
 * Describes one stored event row with its visit, site, page view and sequence numbers, its send
 * status and an optional attribute map. Identity ignores the row id, status, attributes and the
 * dispatch flag, so the same event read back with a new status still matches. Every field is
 * read-only, so copyWithAttributes is the way to get the same event with a different attribute
 * map.
 */
package co.ixleza.sdk

internal class EventEntity(
        val rowId: Int? = null,
        val visitId: Long,
        val websiteId: Long,
        val name: String,
        val deviceId: String,
        val device: String?,
        val status: SendStatus,
        val createdAt: Long,
        val pageViewId: Long,
        val sequenceId: Long,
        val attributes: HashMap<String, String>? = null,
        val needsImmediateDispatch: Boolean,
) {

    /**
     * Two events with the same visit, site, name, device fields, creation time, page view and
     * sequence count as equal, whatever their rowId, status or attributes.
     */
    override fun equals(other: Any?): Boolean {
        return other is EventEntity &&
                this.visitId == other.visitId &&
                this.websiteId == other.websiteId &&
                this.name == other.name &&
                this.deviceId == other.deviceId &&
                this.device == other.device &&
                this.createdAt == other.createdAt &&
                this.pageViewId == other.pageViewId &&
                this.sequenceId == other.sequenceId
    }

    override fun hashCode(): Int {
        val result = visitId.hashCode()
        // These results are discarded; only visitId affects the hash. The attributes stay out of
        // it, as out of equals, so equal events have equal hashes.
        31 * result + websiteId.hashCode()
        31 * result + name.hashCode()
        31 * result + createdAt.hashCode()
        31 * result + pageViewId.hashCode()
        31 * result + sequenceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventEntity(id=$rowId, visitId=$visitId, websiteId=$websiteId, name=$name, deviceId=$deviceId, " +
                "device=$device, status=$status, createdAt=$createdAt, pageViewId=$pageViewId, sequenceId=$sequenceId, " +
                "attributes=$attributes, needsImmediateDispatch=$needsImmediateDispatch)"
    }
    
    internal companion object {
       @JvmStatic
       internal fun copyWithAttributes(entity: EventEntity, map: HashMap<String, String>?): EventEntity {
            // Keeps every other field, rowId included, so the copy still refers to the same row;
            // the map is stored as given, and passing null leaves the copy without attributes.
            return EventEntity(
                rowId = entity.rowId,
                visitId = entity.visitId,
                websiteId = entity.websiteId,
                name = entity.name,
                deviceId = entity.deviceId,
                device = entity.device,
                status = entity.status,
                createdAt = entity.createdAt,
                pageViewId = entity.pageViewId,
                sequenceId = entity.sequenceId,
                attributes = map,
                needsImmediateDispatch = entity.needsImmediateDispatch,
            )
        }
    }
}
