package com.belmefen.sdk.internal.notification

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// Creates the SDK's coroutine scope on the main dispatcher.
class SdkScopeProvider(private val sdk: SdkManager) : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        // A new scope is created per call on the main dispatcher; the passed sdk is not used.
        return CoroutineScope(Dispatchers.Main)
    }
}
