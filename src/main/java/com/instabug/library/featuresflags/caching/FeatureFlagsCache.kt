/*
 * Storage contract for the app's feature flags, with a size cap applied through trimToLimit and
 * reads filtered by a percentage threshold.
 */
package com.instabug.library.featuresflags.caching

import com.instabug.library.featuresflags.model.IBGFeatureFlag

internal interface FeatureFlagsCache {
    fun insert(vararg ibgFeatureFlags: IBGFeatureFlag)
    fun deleteAll()
    fun trimToLimit(limit: Int): Int
    fun deleteByKeys(featureFlagKeys: List<String>)
    fun getFeatureFlags(thresholdPercentage: Float): List<IBGFeatureFlag>
}
