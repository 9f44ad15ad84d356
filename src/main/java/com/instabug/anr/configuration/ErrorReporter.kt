/*
 * Forwards a throwable to IBGDiagnostics with its message, or an empty string when the message is
 * null, under the caller's tag.
 */
package com.instabug.anr.configuration

import com.instabug.library.diagnostics.IBGDiagnostics

/** Reports an error met while reading a feature's configuration: logged under the tag and counted as a non-fatal. */
object ErrorReporter {
    @JvmStatic
    fun report(throwable: Throwable, tag: String) {
        IBGDiagnostics.reportNonFatalAndLog(throwable, throwable.message.orEmpty(), tag)
    }
}
