/*
 * Accepts every item, null included, so a check it stands in for never refuses.
 */
package com.instabug.apm.screenloading.validator

import com.instabug.apm.sanitization.SanitizationValidator

internal class NoOpSanitizationValidator : SanitizationValidator<Any?> {
    override fun isValid(item: Any?): Boolean = true
}
