/*
 * Validates a flow attribute call and routes it to remove, update or add in the handler, logging
 * each rejected case.
 */
package com.instabug.apm.appflow.usecases

import com.instabug.apm.appflow.configuration.AppFlowConfiguration
import com.instabug.apm.appflow.handler.AppFlowHandler
import com.instabug.apm.appflow.log.logApiDisabled
import com.instabug.apm.appflow.log.logAttributeKeyTooLong
import com.instabug.apm.appflow.log.logAttributeValueTooLong
import com.instabug.apm.appflow.log.logEmptyAttributeKey
import com.instabug.apm.appflow.log.logEmptyAttributeValue
import com.instabug.apm.appflow.log.logMaxAttributesReached
import com.instabug.apm.appflow.log.logNoFlowForAttribute
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.model.AppFlowModel

/**
 * Sets an attribute of the running flow of that name: a null value removes it, an existing key is updated, and a new
 * key is added while the flow has fewer than the attributes limit.
 */
internal class SetFlowAttributeUseCase(
    private val handler: AppFlowHandler,
    private val configuration: AppFlowConfiguration,
    private val logger: APMLogger2,
    private val appLaunchIdProvider: () -> String
) : AppFlowUseCase<AppFlowModel> {
    override fun invoke(param: AppFlowModel) {
        // Both app flows and their attributes must be on.
        if (!configuration.enabled || !configuration.isAttributesEnabled) {
            return logger.logApiDisabled("AppFlow.setFlowAttribute()")
        }
        val name = logger.normalizeFlowName(param.name) ?: return
        val key = param.attributeKey?.trim()
        val value = param.attributeValue?.trim()
        // Key checks come first, so a null value with a bad key logs the key error instead of
        // removing anything. A null value removes the attribute, but a blank value is rejected.
        // E.g. a 31-character key or a 61-character value is refused.
        when {
            key.isNullOrEmpty() -> logger.logEmptyAttributeKey(name)
            key.length > MAX_ATTRIBUTE_KEY_LENGTH -> logger.logAttributeKeyTooLong(name, key)
            value == null -> handler.removeFlowAttribute(name, key, appLaunchIdProvider())
            value.isEmpty() -> logger.logEmptyAttributeValue(name, key)
            value.length > MAX_ATTRIBUTE_VALUE_LENGTH -> logger.logAttributeValueTooLong(name, key)
            else -> setValue(name, key, value, appLaunchIdProvider())
        }
    }

    private fun setValue(name: String, key: String, value: String, launchId: String) {
        // An existing key is updated even at the limit, because the count check comes after.
        if (handler.updateFlowAttribute(name, key, value, launchId) > 0) return
        val limit = configuration.attributesStoreLimit
        // With a limit of 10 and 10 attributes already stored, a new key is refused and logged.
        if (handler.countFlowAttributes(name, launchId) >= limit) return logger.logMaxAttributesReached(name, key, limit)
        // -1 from the add means no running flow of that name.
        if (handler.addFlowAttribute(name, key, value, launchId) == -1L) logger.logNoFlowForAttribute(name)
    }
}
