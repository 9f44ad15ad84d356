package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Rect
import com.instabug.library.interactionstracking.UINodeTransformer
import com.instabug.library.internal.Provider
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import java.util.concurrent.Future

/**
 * A contract to extract view rects from activity hierarchy
 */
internal interface HierarchyExtractor {
    /**
     * Extracts rects from activity when available
     */
    fun extractRectsAsync(activity: Activity): Future<List<Rect>>

    /**
     * A factory to create appropriate extraction strategy for every screenshot capturing request
     */
    companion object Factory {

        // Builds a fresh extractor per capture request; defaults pull the shared composed filter
        // and a lazily resolved node transformer.
        fun create(
            viewsFilter: ViewsFilter = CoreServiceLocator.getComposedViewsFilter(),
            nodeTransformerProvider: Provider<UINodeTransformer> = Provider { CoreServiceLocator.getUiNodesTransformer() }
        ): HierarchyExtractor {
            // Always returns the rect-walking extractor; no other strategy is chosen here.
            return ViewRectExtractor(viewsFilter, nodeTransformerProvider)
        }
    }
}
