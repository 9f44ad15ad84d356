/*
 * A single-method interface, so a lambda can map a View to its node.
 */
package com.instabug.library.interactionstracking

import android.view.View

/** Turns an app's view into the SDK's UI node. */
fun interface UINodeTransformer {
    fun transform(view: View): IBGUINode
}
