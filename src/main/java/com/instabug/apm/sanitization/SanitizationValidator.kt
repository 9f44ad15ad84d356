/*
 * Answers yes or no for an item, and as a fun interface it can be a lambda.
 */
package com.instabug.apm.sanitization

fun interface SanitizationValidator<in T> {
    fun isValid(item: T): Boolean
}
