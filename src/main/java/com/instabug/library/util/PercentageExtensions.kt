package com.instabug.library.util

/** The percentage kept within 0..1. */
fun Double.ensureOutOfBoundsPercentage(): Double = coerceIn(0.0, 1.0)
