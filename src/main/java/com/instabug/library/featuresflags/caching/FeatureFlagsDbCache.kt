/*
 * Stores feature flags as key/value rows in the features_flags table through the injected
 * IBGDbManager. insert first reads stored flags back, deletes the rows whose keys the new batch
 * repeats, then writes the whole batch in one multi-row INSERT, so a repeated key keeps only the
 * newly inserted value. getFeatureFlags reads up to a share of the configured store limit.
 * trimToLimit deletes every row older than the newest ones, ranked by id. insert, trimToLimit and
 * getFeatureFlags log failures instead of throwing, while deleteAll and deleteByKeys let errors
 * reach the caller.
 */
package com.instabug.library.featuresflags.caching

import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.featuresflags.di.FeaturesFlagServiceLocator
import com.instabug.library.featuresflags.model.IBGFeatureFlag
import com.instabug.library.internal.storage.cache.dbv2.IBGCursor
import com.instabug.library.internal.storage.cache.dbv2.IBGDbManager
import com.instabug.library.internal.storage.cache.dbv2.IBGWhereArg
import com.instabug.library.util.extenstions.logFailure
import kotlin.math.roundToInt

internal class FeatureFlagsDbCache(
    private val dbManager: IBGDbManager,
) : FeatureFlagsCache {

    @Suppress("TooGenericExceptionCaught", "SpreadOperator")
    override fun insert(vararg ibgFeatureFlags: IBGFeatureFlag) {
        runCatching {
            // A threshold of 1.0 reads up to the full store limit, for example 200 rows for a
            // limit of 200, and only keys within those rows are checked for duplicates.
            val existingFeatureFlags = getFeatureFlags(1.0f)
            deleteDuplicateKeys(existingFeatureFlags, ibgFeatureFlags.asList())
            // Placeholders and arguments line up because each flag adds one "(?, ?)" group and two
            // arguments, key then value: two flags give "Values (?, ?), (?, ?)" with four
            // arguments.
            dbManager.execSQL(buildInsertSql(ibgFeatureFlags), ibgFeatureFlags.toArgs())
        }.logFailure("Inserting features flags to DataBase failed. ", tag = "IBG-Core")
    }

    override fun deleteAll() {
        dbManager.delete("features_flags", null, null)
    }

    @Suppress("TooGenericExceptionCaught")
    override fun trimToLimit(limit: Int): Int {
        var affectedRow = 0
        runCatching {
            // Selects every row after the newest `limit` rows, so only those get deleted
            val sql = """
SELECT features_flags_id 
FROM features_flags
ORDER BY features_flags_id DESC LIMIT ? OFFSET ?""".trimIndent()
            // The -1 goes to LIMIT, which leaves the row count unbounded in SQLite, and OFFSET
            // skips the newest `limit` ids: with 250 rows and a limit of 200, the 50 lowest ids
            // are deleted.
            val arg = mutableListOf(
                IBGWhereArg("-1", true),
                IBGWhereArg(limit.toString(), true)
            )
            affectedRow = dbManager.delete("features_flags", "features_flags_id IN ($sql)", arg)
        }.logFailure("Delete features flags from DataBase when reached limit failed", tag = "IBG-Core")
        // Stays 0 when the delete throws, because the failure is only logged.
        return affectedRow
    }

    private fun IBGFeatureFlag.toPlaceholder() = "(?, ?)"
    private fun IBGFeatureFlag.toValues() = listOf(key, value)
    private fun Array<out IBGFeatureFlag>.toArgs() = flatMap { it.toValues() }.toTypedArray()

    private fun buildInsertSql(ibgFeatureFlags: Array<out IBGFeatureFlag>) = """
        INSERT INTO features_flags
        (features_flags_key,features_flags_value)
        Values ${ibgFeatureFlags.joinToString { it.toPlaceholder() }}
        """.trimIndent()

    /**
     * Matches on keys only, not values, and issues a delete only when at least one new key is
     * already stored.
     */
    private fun deleteDuplicateKeys(existingFeatureFlags: List<IBGFeatureFlag>, newFeatureFlags: List<IBGFeatureFlag>) {
        if (existingFeatureFlags.isNotEmpty()) {
            newFeatureFlags.toSet()
                .filter { existingFlag -> existingFeatureFlags.any { it.key == existingFlag.key } }
                .takeIf { it.isNotEmpty() }
                ?.let { existingToDeleteFlags ->
                    deleteByKeys(existingToDeleteFlags.map { it.key })
                }
        }
    }

    override fun deleteByKeys(featureFlagKeys: List<String>) {
        // Each distinct key becomes its own DELETE statement, so a repeated key is deleted once
        // and an empty list runs no statement.
        featureFlagKeys.toSet().forEach {
            dbManager.delete(
                "features_flags",
                "features_flags_key = ?",
                listOf(IBGWhereArg(it, false))
            )
        }
    }

    override fun getFeatureFlags(thresholdPercentage: Float): List<IBGFeatureFlag> {
        val ibgFeatureFlags = mutableListOf<IBGFeatureFlag>()
        var cursor: IBGCursor? = null
        val storeLimit = FeaturesFlagServiceLocator.getFeaturesFlagsConfigsProvider().storeLimit
        // The row cap is the store limit scaled and rounded, for example 200 × 0.25 = 50, and it
        // is passed as the query's LIMIT string. The query has no ORDER BY.
        val numOfFlags = (storeLimit * thresholdPercentage).roundToInt()
        try {
            cursor = dbManager.query(
                "features_flags", null, null, null,
                null, null, null, numOfFlags.toString(),
            )
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column indexes are resolved by name on every row, and a missing column
                    // throws into the catch below.
                    val columnIndexKey = cursor.getColumnIndexOrThrow("features_flags_key")
                    val featureFlagKey = cursor.getString(columnIndexKey)

                    val columnIndexValue = cursor.getColumnIndexOrThrow("features_flags_value")
                    val featureFlagValue = cursor.getString(columnIndexValue)
                    val featureFlag = IBGFeatureFlag(featureFlagKey, featureFlagValue)
                    ibgFeatureFlags.add(featureFlag)
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // On any failure, the flags read so far are still returned, and the finally block
            // closes the cursor in every case.
            IBGDiagnostics.reportNonFatalAndLog(e, "Error while getting Features flags from DB: " + " ${e.message}", "IBG-Core")
        } finally {
            cursor?.close()
        }
        return ibgFeatureFlags
    }
}
