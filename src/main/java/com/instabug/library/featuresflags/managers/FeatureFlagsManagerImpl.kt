/*
 * Applies feature-flag changes and reads against a cache, running every operation as a task on the
 * executor under one shared tag. Each task first checks the configured mode and, when it is 0,
 * logs a warning and leaves the cache untouched. Adding validates and trims flags, inserts them
 * and then cuts the cache to the configured store limit; deleting, clearing and trimming act on
 * the cache directly. Only the threshold read waits for its task and hands a result back to the
 * caller.
 */
package com.instabug.library.featuresflags.managers

import com.instabug.library.featuresflags.caching.FeatureFlagsCache
import com.instabug.library.featuresflags.configs.FeatureFlagsConfigsProvider
import com.instabug.library.featuresflags.model.IBGFeatureFlag
import com.instabug.library.util.extenstions.log
import com.instabug.library.util.extenstions.warn
import com.instabug.library.util.threading.OrderedExecutorService

internal class FeatureFlagsManagerImpl(
    private val configsProvider: FeatureFlagsConfigsProvider,
    private val featuresFlagDBManager: FeatureFlagsCache,
    private val executor: OrderedExecutorService,
) : FeatureFlagsManager {

    override fun addFlags(vararg ibgFeatureFlags: IBGFeatureFlag) {
        executor.execute(FEATURE_FLAGS_EXECUTOR_TAG) {
            if (configsProvider.mode == 0) {
                "Feature flags mode is disabled from BE".warn()
            } else {
                // Equal flags collapse to one before validation. A flag is then dropped if its
                // trimmed key or value is over 70 characters, or if its trimmed key is empty. For
                // example, key "  beta " is kept as "beta", and a null value counts as length 0.
                ibgFeatureFlags.toSet()
                    .mapNotNull {
                        when {
                            it.key.trim().length > MAX_CHARACTERS_KEY_ALLOWED || it.value?.trim()?.length ?: 0 > MAX_CHARACTERS_KEY_ALLOWED -> {
                                "Feature Flag ${it.key} wasn’t added. Max allowed key/value characters limit is $MAX_CHARACTERS_KEY_ALLOWED characters.".log()
                                null
                            }
                            it.key.trim().isEmpty() -> {
                                "Feature Flag with empty key wasn’t added.".log()
                                null
                            }
                            else -> {
                                // trim the key and value before storing
                                it.copy(key = it.key.trim(), value = it.value?.trim())
                            }
                        }
                    }.takeIf {
                        // If no flag is valid, both the insert and the trim are skipped.
                        it.size > 0
                    }?.run {
                        featuresFlagDBManager.insert(*toTypedArray())
                        // Runs after the insert so that newly added flags count toward the store
                        // limit.
                        featuresFlagDBManager.trimToLimit(configsProvider.storeLimit)
                    }
            }
        }
    }

    override fun deleteFlags(vararg featuresFlags: String) {
        executor.execute(FEATURE_FLAGS_EXECUTOR_TAG) {
            if (configsProvider.mode == 0) {
                "Feature flags mode is disabled from BE".warn()
            } else {
                // Keys are trimmed to match the trimmed keys that addFlags stores.
                featuresFlagDBManager.deleteByKeys(featuresFlags.map { it.trim() })
            }
        }
    }

    override fun clearAll() {
        // The mode is read when the clear is asked for, so a clear asked for just before a
        // disabled mode is stored still runs.
        val mode = configsProvider.mode
        executor.execute(FEATURE_FLAGS_EXECUTOR_TAG) {
            if (mode == 0) {
                "Feature flags mode is disabled from BE".warn()
            } else {
                featuresFlagDBManager.deleteAll()
            }
        }
    }

    override fun getFlagsByThreshold(threshold: Float): List<IBGFeatureFlag>? {
        // Blocks the calling thread until the queued task finishes, and returns null when the mode
        // is 0.
        return executor.submit(FEATURE_FLAGS_EXECUTOR_TAG) {
            if (configsProvider.mode == 0) {
                "Feature flags mode is disabled from BE".warn()
                null
            } else {
                featuresFlagDBManager.getFeatureFlags(threshold)
            }
        }.get()
    }

    override fun trimStore() {
        executor.execute(FEATURE_FLAGS_EXECUTOR_TAG) {
            if (configsProvider.mode == 0) {
                "Feature flags mode is disabled from BE".warn()
            } else {
                featuresFlagDBManager.trimToLimit(configsProvider.storeLimit)
            }
        }
    }


    companion object {
        /**
         * Applies to both keys and values, measured after trimming.
         */
        const val MAX_CHARACTERS_KEY_ALLOWED = 70
        const val FEATURE_FLAGS_EXECUTOR_TAG = "ff_executor"
    }
}
