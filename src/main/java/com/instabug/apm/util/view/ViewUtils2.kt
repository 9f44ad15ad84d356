/*
 * Tests the prefix of the class's package, so any class under that package tree is ignored, and
 * isExcluded applies the same test.
 */
package com.instabug.apm.util.view

import android.app.Activity

/** Screens that APM leaves out: the SDK's own activities. */
object ViewUtils2 {
    fun shouldIgnore(activity: Activity): Boolean = activity.javaClass.name.startsWith("com.instabug.")

    fun isExcluded(activity: Activity): Boolean = shouldIgnore(activity)
}
