/*
 * Adapts a View to a UI node. Children are wrapped on request, so a view that is not a group has
 * none, and each kind check is a type test on the wrapped view.
 */
package com.instabug.library.interactionstracking

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.instabug.library.R

/** An Android view as a UI node; its children are the view group's. */
internal class ViewUINode(private val view: View) : IBGUINode {

    override val childCount: Int
        get() = (view as? ViewGroup)?.childCount ?: 0

    override fun getChildAt(index: Int): IBGUINode? = (view as? ViewGroup)?.getChildAt(index)?.let(::ViewUINode)

    /**
     * NO_ID is excluded first, so a view without an id never matches, even if the list holds
     * NO_ID.
     */
    override fun isIBGComponent(ids: IntArray): Boolean = view.id != View.NO_ID && view.id in ids

    override fun asRect(): Rect? {
        if (!view.isShown) return null
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Example: a view at screen position (10, 20), 100 wide and 50 high, gives Rect(10, 20,
        // 110, 70).
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    override val isPrivate: Boolean
        get() = view.getTag(R.id.instabug_private_view) == true

    override val isLabel: Boolean
        get() = view is TextView && view !is EditText

    override val isTextInput: Boolean
        get() = view is EditText

    override val isMedia: Boolean
        get() = view is ImageView || view is VideoView || view is WebView
}
