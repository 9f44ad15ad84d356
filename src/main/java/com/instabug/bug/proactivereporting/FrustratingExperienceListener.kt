/*
 * Receives each frustrating-experience event through a single report callback.
 */
package com.instabug.bug.proactivereporting

import com.instabug.library.frustratingexperience.FrustratingExperienceEvent

/**
 * Told of each frustrating-experience event.
 */
interface FrustratingExperienceListener {
    fun report(event: FrustratingExperienceEvent)
}
