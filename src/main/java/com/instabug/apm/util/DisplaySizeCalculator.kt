/*
 * Converts pixels to inches on each axis with the display's own x and y densities, then takes the
 * hypotenuse. For example, 1080×1920 at 420 dpi on both axes gives 2.571 and 4.571 inches, a
 * diagonal of about 5.24.
 */
package com.instabug.apm.util

import android.util.DisplayMetrics
import kotlin.math.sqrt

object DisplaySizeCalculator {
    /** The diagonal in inches of a width x height pixel area on the given display. */
    fun calculateDiagonal(width: Double, height: Double, metrics: DisplayMetrics): Double {
        val widthInch = width / metrics.xdpi
        val heightInch = height / metrics.ydpi
        return sqrt(widthInch * widthInch + heightInch * heightInch)
    }
}
