/*
 * Callers read the flag and the set of query names through two separate calls.
 */
package com.instabug.apm.networkinterception.configuration

/** Whether the SDK's own request URLs are stripped of the listed query parameters. */
internal interface NetworkInterceptionConfig {
    fun isSanitizationEnabled(): Boolean
    fun getSanitizationQueries(): Set<String>
}
