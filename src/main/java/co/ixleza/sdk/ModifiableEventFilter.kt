/*
 * Drops any event matched by a stored removal rule and passes the others through unchanged. Rules
 * only accumulate: applyFilter adds to the set and nothing removes them.
 */
package co.ixleza.sdk

internal class ModifiableEventFilter: DataTransformer {

    private val modifications = mutableSetOf<EventModification>()

    override fun transform(event: EventEntity): EventEntity? {
        for (mod in modifications) {
            // An event matched by a removal rule is dropped
            if (mod.name == event.name &&
                (mod.targetField == null || EventField.ATTRIBUTES.name.equals(mod.targetField, true)) &&
                UpdateAction.REMOVE.name.equals(mod.action, true)
            ) {
                return null
            }
        }
        return event
    }

    override fun applyFilter(eventModifications: Set<EventModification>) {
        modifications.addAll(eventModifications)
    }
}
