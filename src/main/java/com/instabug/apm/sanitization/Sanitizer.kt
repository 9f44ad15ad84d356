/*
 * Returns an item of the same type, which may be the same instance.
 */
package com.instabug.apm.sanitization

fun interface Sanitizer<T> {
    fun sanitize(item: T): T
}
