package com.belmefen.sdk.internal.notification

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Supplies the coroutine scope on demand; each call returns a new scope on Dispatchers.Default.
 */
internal class CoroutineScopeProvider(private val owner: SdkManager) : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        // The owner's dispatcher provider is read before the default scope is built
        owner.dispatcherProvider
        // A fresh scope per call means callers do not share cancellation.
        return CoroutineScope(Dispatchers.Default)
    }
}
