package co.ixleza.sdk

/**
 * A rule for rewriting events. The onAll flags widen the match to every event name or every target
 * value.
 */
data class EventModification(
    val action: String?,
    val name: String?,
    val onAllEventNames: Boolean,
    val onAllTargetData: Boolean,
    val targetField: String?,
    val targetData: String?,
    val replaceField: String?,
    val replaceData: String?
)
