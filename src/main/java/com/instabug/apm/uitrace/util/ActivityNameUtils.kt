/*
 * Gives an activity's or any class's simple class name through extension properties, and wraps
 * both as plain functions in an object.
 */
package com.instabug.apm.uitrace.util

import android.app.Activity

/**
 * Returns the activity name
 *
 * @return the activity name
 */
internal val Activity.activityName: String
    get() = javaClass.simpleClassName

internal val Class<*>.simpleClassName: String
    get() = simpleName

internal object ActivityNameUtils {
    fun getActivityName(activity: Activity): String = activity.activityName

    fun getClassSimpleName(clazz: Class<*>): String = clazz.simpleClassName
}
