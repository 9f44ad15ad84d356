/*
 * Returns fixed host names, with no scheme or path, that Java can call as static methods.
 */
package com.instabug.library.networkv2.utils

/** The SDK's own hosts, whose request URLs APM sanitizes. */
object IBGDomainProvider {
    @JvmStatic
    fun getInstabugDomain(): String = "api.instabug.com"

    @JvmStatic
    fun getAPMDomain(): String = "api-apm.instabug.com"
}
