/*
 * Builds filters that decide which UI nodes a screenshot masks, one per type constant, each
 * reading a single flag of IBGUINode. CaptureTypeProvider declares setTypes for the captured types
 * and getTypes for their filters.
 */
package com.instabug.library.screenshot.instacapture

import androidx.annotation.IntDef
import com.instabug.library.interactionstracking.IBGUINode

/** Selects the UI nodes that a screenshot masks. */
internal interface ViewsFilter {
    fun accepts(node: IBGUINode): Boolean

    companion object Factory {
        const val PRIVATE = 1
        const val LABELS = 3
        const val TEXT_INPUTS = 4
        const val MEDIA = 5

        /** The filter of the type; filters of one type are equal. */
        fun create(type: Int): ViewsFilter = TypeViewsFilter(type)
    }
}

/**
 * As a data class whose only property is the type, filters of one type also hash alike, so a set
 * holds one filter per type.
 */
private data class TypeViewsFilter(private val type: Int) : ViewsFilter {
    /**
     * A type other than the four constants gives a filter that accepts no node.
     */
    override fun accepts(node: IBGUINode): Boolean = when (type) {
        ViewsFilter.PRIVATE -> node.isPrivate
        ViewsFilter.LABELS -> node.isLabel
        ViewsFilter.TEXT_INPUTS -> node.isTextInput
        ViewsFilter.MEDIA -> node.isMedia
        else -> false
    }
}

/** The kinds of views that screenshots mask besides the private ones: 0 none, 1 labels, 2 text inputs, 3 media. */
@IntDef(0, 1, 2, 3)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
internal annotation class CapturedType

/** Keeps the filters of the captured types that are set. */
internal interface CaptureTypeProvider {
    fun getTypes(): List<ViewsFilter>

    fun setTypes(@CapturedType vararg types: Int)
}
