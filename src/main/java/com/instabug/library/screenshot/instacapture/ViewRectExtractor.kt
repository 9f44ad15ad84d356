package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Rect
import com.instabug.library.instacapture.screenshot.FieldHelper
import com.instabug.library.instacapture.screenshot.RootViewTypeResolver
import com.instabug.library.interactionstracking.IBGUINode
import com.instabug.library.interactionstracking.UINodeTransformer
import com.instabug.library.internal.Provider
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.threading.PoolProvider
import java.util.concurrent.Future

/**
 * An extractor of the view rects of the activity given
 * it extracts all views & child views that achieves the given [viewsFilter]
 */
internal class ViewRectExtractor(
    private val viewsFilter: ViewsFilter,
    private val nodeTransformerProvider: Provider<UINodeTransformer>
) : HierarchyExtractor {


    override fun extractRectsAsync(activity: Activity): Future<List<Rect>> {
        // Collection runs on the IO pool so the hierarchy walk can overlap with the pixel capture
        // started right after.
        return PoolProvider.submitIOTask { collectRects(activity) }
    }

    private fun collectRects(activity: Activity): List<Rect> {
        val rects = mutableListOf<Rect>()
        // The ignored ids feed both root view lookup and the per-node check that skips SDK
        // components.
        val ignoredIds = CoreServiceLocator.getIgnoredViewsIds()

        // grab activity views
        val rootNode = activity.window?.peekDecorView()?.let {
            // peekDecorView does not create the decor, so an activity without one yields no root
            // node and only the extra root views are scanned.
            nodeTransformerProvider().transform(it)
        }
        rootNode?.let {
            addRects(it, rects, ignoredIds)
        }

        val settingsManager = SettingsManager.getInstance()
        val shouldCaptureDialog = settingsManager.shouldCaptureDialog
        // Extra root windows such as dialogs are added after the activity decor, so their rects
        // follow the activity's in the list.
        FieldHelper.getRootViews(
            activity,
            ignoredIds
        ).asSequence()
            // filter out overlay views if capturing dialogs is disabled
            .filter { shouldCaptureDialog || it.isOverlayViews.not() } // filter out type 1 root views
            .filter { RootViewTypeResolver.resolve(it) != 1 }
            .map {
                // The transformer is fetched from the provider per root view rather than cached.
                nodeTransformerProvider().transform(it.view)
            }
            .toList()
            .forEach { node ->
                addRects(node, rects, ignoredIds)
            }

        return rects
    }

    /**
     * Depth-first walk; once a node is accepted its subtree is not visited, so nested matches are
     * covered by the parent's rect.
     */
    private fun addRects(node: IBGUINode, rects: MutableList<Rect>, ids: IntArray) {
        // SDK components and everything beneath them are never masked.
        if (node.isIBGComponent(ids)) return // Ignore SDK components

        if (viewsFilter.accepts(node)) {
            // accepted node, stop here
            node.asRect()?.let {
                rects.add(it)
            }
            return
        }

        // otherwise look into the children
        for (i in 0 until node.childCount) {
            // Null children are skipped instead of ending the loop.
            node.getChildAt(i)?.let {
                addRects(it, rects, ids)
            }
        }
    }
}
