package com.instabug.library.percentagefeatures

import com.instabug.library.util.ensureOutOfBoundsPercentage

// A percentage feature counts as configured only when both its default
// percentage and its percentage are non-zero
internal val PercentageFeature.isConfigured: Boolean
    get() = defaultPercentage != 0.0 && percentage != 0.0

private fun PercentageFeature.setDefaultPercentage() {
    defaultPercentage = 1.0.ensureOutOfBoundsPercentage()
}

internal fun PercentageFeature.setPercentage(
    percentage: Double,
) {
    // An unconfigured feature first gets its default percentage set, so a fresh instance can hold
    // the new percentage.
    if (!isConfigured) setDefaultPercentage()
    this.percentage = percentage
}
