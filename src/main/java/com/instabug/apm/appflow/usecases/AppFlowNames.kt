/*
 * Length caps and name normalisation shared by the app flow use cases.
 */
package com.instabug.apm.appflow.usecases

import com.instabug.apm.appflow.log.logEmptyFlowName
import com.instabug.apm.appflow.log.logFlowTruncated
import com.instabug.apm.logger.internal.APMLogger2

internal const val MAX_FLOW_NAME_LENGTH = 150
internal const val MAX_ATTRIBUTE_KEY_LENGTH = 30
internal const val MAX_ATTRIBUTE_VALUE_LENGTH = 60

/** A flow ended because another one of the same name started. */
internal const val END_REASON_ABANDONED = 1

/** The trimmed flow name, cut to 150 characters; null (logged) when empty. */
internal fun APMLogger2.normalizeFlowName(name: String?): String? {
    val trimmed = name?.trim()
    // Null, empty or whitespace-only names are rejected.
    if (trimmed.isNullOrEmpty()) {
        logEmptyFlowName()
        return null
    }
    // E.g. "  checkout " becomes "checkout", while a 200-character name is logged and cut to its
    // first 150.
    if (trimmed.length <= MAX_FLOW_NAME_LENGTH) return trimmed
    logFlowTruncated(trimmed)
    return trimmed.substring(0, MAX_FLOW_NAME_LENGTH)
}
