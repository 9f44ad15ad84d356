/*
 * Gathers six time captures for one composable by slot index and reports completion once none is
 * null.
 */
package com.instabug.apm.compose.compose_spans.model

import com.instabug.apm.model.EventTimeMetricCapture

class ComposeSpansModel(val composableName: String) {

    val captures: Array<EventTimeMetricCapture?> = arrayOfNulls(6)

    fun isComplete(): Boolean = captures.all { it != null }

    fun setCapture(index: Int, capture: EventTimeMetricCapture) {
        // Out-of-range indexes are ignored, and a repeated index overwrites the earlier capture.
        if (index in captures.indices) {
            captures[index] = capture
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ComposeSpansModel) return false
        // Only the name counts, so two models holding different captures compare equal.
        return composableName == other.composableName
    }

    override fun hashCode(): Int = composableName.hashCode()
    override fun toString(): String = "ComposeSpansModel(composableName=$composableName)"
}
