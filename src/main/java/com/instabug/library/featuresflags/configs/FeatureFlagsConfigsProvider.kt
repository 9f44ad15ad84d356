/*
 * Holds the feature flags settings as mutable properties; the default provider starts at mode 2
 * with a store limit of 200.
 */
package com.instabug.library.featuresflags.configs

/** The feature flags mode (0 disabled, 1 flags, 2 experiments) and how many flags are kept. */
interface FeatureFlagsConfigsProvider {
    var mode: Int
    var storeLimit: Int
}

internal class DefaultFeatureFlagsConfigsProvider : FeatureFlagsConfigsProvider {
    override var mode: Int = 2
    override var storeLimit: Int = 200
}
