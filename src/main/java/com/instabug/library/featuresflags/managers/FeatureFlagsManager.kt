/*
 * Manages the app's feature flags by key; a threshold read may return null rather than a list.
 */
package com.instabug.library.featuresflags.managers

import com.instabug.library.featuresflags.model.IBGFeatureFlag

interface FeatureFlagsManager {
    fun addFlags(vararg ibgFeatureFlags: IBGFeatureFlag)
    fun deleteFlags(vararg featuresFlags: String)
    fun clearAll()
    fun getFlagsByThreshold(threshold: Float): List<IBGFeatureFlag>?
    fun trimStore()
}
