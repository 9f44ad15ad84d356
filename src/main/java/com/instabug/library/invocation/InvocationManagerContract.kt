package com.instabug.library.invocation

/** The SDK's invocation (showing its reporting screen), as the invokers call it. */
interface InvocationManagerContract {
    /** An invocation was asked for (for example, the user took a screenshot): show the reporting screen. */
    fun getInvocationRequested()
}
