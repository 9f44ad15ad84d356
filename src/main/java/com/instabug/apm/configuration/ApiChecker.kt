/*
 * Answers whether a named API is currently enabled.
 */
package com.instabug.apm.configuration

interface ApiChecker {
    fun isApiEnabled(apiName: String): Boolean
}
