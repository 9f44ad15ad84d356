/*
 * Abstraction over a UI tree that the SDK walks with childCount and getChildAt. Each node also
 * answers whether it is one of the SDK's components, where it is on screen, and whether it is
 * private, a label, a text input or media.
 */
package com.instabug.library.interactionstracking

import android.graphics.Rect

/** A node of the app's UI tree, as the SDK looks at it. */
interface IBGUINode {
    val childCount: Int

    fun getChildAt(index: Int): IBGUINode?

    /** Whether the node is one of the SDK's own, whose ids are given. */
    fun isIBGComponent(ids: IntArray): Boolean

    /** Where the node is on the screen, or null when it isn't shown. */
    fun asRect(): Rect?

    /** Marked private by the app (`Instabug.addPrivateViews`). */
    val isPrivate: Boolean

    /** Shows text that can't be edited. */
    val isLabel: Boolean

    val isTextInput: Boolean

    /** Shows an image, a video or web content. */
    val isMedia: Boolean
}
