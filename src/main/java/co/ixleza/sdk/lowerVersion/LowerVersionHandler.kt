/*
 * Holds preferences, the request API and a String RetryingPusher sized by the inherited Thresholds
 * values.
 */
package co.ixleza.sdk.lowerVersion

import co.ixleza.sdk.RetryingPusher
import co.ixleza.sdk.Thresholds
import co.ixleza.sdk.di.DiContainer
import java.util.concurrent.atomic.AtomicBoolean

class LowerVersionHandler(locator: DiContainer): Thresholds() {

    private val sdkPreferences = locator.sdkPreferences()
    private val requestApi = locator.requestApi()

    init {
        // Runs before retryingPusher is built, because Kotlin initializers execute in declaration
        // order.
        locator.postmanInfo(30)
    }

    private val retryingPusher: RetryingPusher<*> = RetryingPusher<String>(
        maxEventCount, maxBatchSize, retryBackoffFactor
    )

    private val sendingInProgress = AtomicBoolean(false)
}
