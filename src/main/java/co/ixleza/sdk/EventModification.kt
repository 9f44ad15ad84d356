/*
 * Immutable description of an event modification rule; every field is optional and both flags
 * default to false.
 */
package co.ixleza.sdk

data class EventModification(
    val action: String? = null,
    val name: String? = null,
    val onAllEventNames: Boolean = false,
    val onAllTargetData: Boolean = false,
    val targetField: String? = null,
    val targetData: String? = null,
    val replaceField: String? = null,
    val replaceData: String? = null
)
