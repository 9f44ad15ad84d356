/*
 * Assembles a composite sanitizer for network logs from the Instabug-domain sanitizer and the
 * user-defined one.
 */
package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.sanitization.CompositeSanitizer
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.factory.ParameterizedFactory

internal class SanitizerChainFactory(
    private val instabugRequestSanitizerFactory: InstabugRequestSanitizerFactory,
    private val userDefinedSanitizerFactory: UserDefinedSanitizerFactory
) : ParameterizedFactory<Int, Sanitizer<*>> {

    override fun create(procedures: Int): Sanitizer<*> = createSanitizer(procedures)

    fun createSanitizer(procedures: Int): Sanitizer<*> {
        val sanitizer = CompositeSanitizer()
        // The Instabug-domain sanitizer is added ahead of the user-defined one, and only when
        // procedures equals 2. Either factory may return null, which is passed to add as it is.
        if (procedures == 2) {
            sanitizer.add(instabugRequestSanitizerFactory.create())
        }

        sanitizer.add(userDefinedSanitizerFactory.create())
        return sanitizer
    }
}
