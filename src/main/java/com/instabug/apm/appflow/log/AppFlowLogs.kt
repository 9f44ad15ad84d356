/*
 * Extension functions on APMLogger2 that build the user-facing messages for the flow feature and
 * send them to logError, logWarning or logDebug. Each one fills placeholder tokens (%R, or %R1,
 * %R2 and %R3 when there are several) using String.replace, and a nullable argument is swapped for
 * an empty string first.
 */
package com.instabug.apm.appflow.log

import com.instabug.apm.logger.internal.APMLogger2

internal fun APMLogger2.logEmptyFlowName() {
    logError(
        "flow wasn't created. flow name can't be empty or null."
    )
}

/**
 * A null name gives empty quotes, so the line reads: wasn't added to "".
 */
internal fun APMLogger2.logEmptyAttributeKey(name: String?) {
    logError(
        "Flow attribute wasn't added to \"%R\". Flow attribute key can't be null or empty string."
            .replace("%R", name ?: "")
    )
}

internal fun APMLogger2.logNoFlowForAttribute(name: String) {
    logError(
        ("Can’t set flow attribute, No flow existing with name %R, please start the flow by calling startFlow first.")
            .replace("%R", name)
    )
}

/**
 * apiName is put in unchanged at the start of the sentence. For example, "startFlow" gives
 * "startFlow wasn't called as the feature...".
 */
internal fun APMLogger2.logApiDisabled(apiName: String) {
    logError(
        ("%R wasn't called as the feature seems to be disabled for your Instabug company account. " +
                "Please contact support for more information.")
            .replace("%R", apiName)
    )
}

/**
 * This is a warning and not an error, because the message reports that the flow was shortened and
 * kept, not rejected.
 */
internal fun APMLogger2.logFlowTruncated(name: String) {
    logWarning(
        "Flow %R was truncated as it was too long. Please limit trace names to 150 characters. please refer to the docs (https://docs.instabug.com/docs/android-app-flows)"
            .replace("%R", name)
    )
}

internal fun APMLogger2.logNoFlowToEnd(name: String) {
    logError(
        "Can’t end flow, No flow existing with name %R, please start the flow by calling startFlow first."
            .replace("%R", name)
    )
}

/**
 * This is logged at error level even though the message says a new flow with the same name is
 * started in place of the old one.
 */
internal fun APMLogger2.logFlowAlreadyStarted(name: String) {
    logError(
        "A flow with name %R already started, It will be abandoned and a new flow with the same name will be started."
            .replace("%R", name)
    )
}

/**
 * The count is only formatted, not checked. For example, 3 gives "Flows dropped count: 3" at debug
 * level.
 */
internal fun APMLogger2.logDroppedFlowsCount(count: Int) {
    logDebug(
        "Flows dropped count: %R".replace(
            "%R",
            count.toString()
        )
    )
}

/**
 * The key fills %R1 and the flow name fills %R2. For example, flowName "checkout" and attrKey
 * "color" give: Flow attribute "color" wasn't added to "checkout" as it was too long.
 */
internal fun APMLogger2.logAttributeValueTooLong(flowName: String?, attrKey: String?) {
    logError(
        "Flow attribute \"%R1\" wasn't added to \"%R2\" as it was too long. Please limit attribute value names to 60 characters."
            .replace("%R1", attrKey ?: "")
            .replace("%R2", flowName ?: "")
    )
}

internal fun APMLogger2.logEmptyAttributeValue(flowName: String?, attrKey: String?) {
    logError(
        "Flow attribute \"%R1\" wasn't added to \"%R2\". Flow attribute value can't be empty string."
            .replace("%R1", attrKey ?: "")
            .replace("%R2", flowName ?: "")
    )
}

internal fun APMLogger2.logApmNotEnabled(apiName: String) {
    logError(
        "%R wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.instabug.com/reference#enable-or-disable-apm"
            .replace("%R", apiName)
    )
}

internal fun APMLogger2.logAttributeKeyTooLong(flowName: String?, attrKey: String?) {
    logError(
        "Flow attribute \"%R1\" wasn't added to \"%R2\" as it was too long. Please limit attribute key names to 30 characters."
            .replace("%R1", attrKey ?: "")
            .replace("%R2", flowName ?: "")
    )
}

internal fun APMLogger2.logMaxAttributesReached(
    flowName: String?,
    attribute: String?,
    maxAttrPerFlow: Int
) {
    // All three replacements run one after another on the same template. maxAttrPerFlow is
    // formatted as a decimal, so 5 gives "up to 5 attributes".
    logError(
        ("Flow attribute \"%R1\" wasn't added to \"%R2\". Max allowed trace attributes reached. Please note that you can add up to %R3 attributes to the same flow"
                .replace(
                    "%R1",
                    attribute ?: ""
                ).replace(
                    "%R2",
                    flowName ?: ""
                ).replace(
                    "%R3",
                    maxAttrPerFlow.toString()
                )
                )
    )
}
