package com.instabug.library.screenshot.instacapture

import com.instabug.library.interactionstracking.IBGUINode

/**
 * Filter that accepts whenever any of its internal filters accepts the given node.
 * Duplicate filters are not accepted.
 */
internal class CompositeViewsFilter(
    filters: Collection<ViewsFilter>
) : ViewsFilter {

    /**
     * Copying into a set drops duplicate filters by equality and detaches this filter from later
     * changes to the passed collection.
     */
    private val filters = filters.toMutableSet()

    override fun accepts(node: IBGUINode): Boolean {
        // An empty filter set never accepts, so the extractor walks every node without collecting
        // a rect.
        return filters.any { it.accepts(node) }
    }
}
