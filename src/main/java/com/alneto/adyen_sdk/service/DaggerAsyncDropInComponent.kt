/*
 * Every get() reads currentConfiguration afresh and builds a new PaymentsRepository, so a later
 * configuration change applies on the next call.
 */
package com.alneto.adyen_sdk.service

import com.alneto.adyen_sdk.currentConfiguration
import com.alneto.adyen_sdk.repositories.PaymentsRepository

/**
 * Written by hand in place of Dagger's output (no class carries @Component): the service's
 * dependencies, from the configuration that the Flutter plugin set.
 */
class DaggerAsyncDropInComponent private constructor() : AsyncDropInComponent {

    override fun get() = AsyncDropInDependencies(PaymentsRepository(currentConfiguration.endpoints), currentConfiguration)

    class Builder {
        // Takes no modules; build() always returns a new component.
        fun build(): AsyncDropInComponent = DaggerAsyncDropInComponent()
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
