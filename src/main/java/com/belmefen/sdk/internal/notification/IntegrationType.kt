/*
 * Two plain constants with no fields or behaviour of their own.
 */
package com.belmefen.sdk.internal.notification

/** The service an SDK key belongs to. */
enum class IntegrationType {
    SAILTHRU,
    SHARED_SERVICE,
}
