/*
 * Exposes a component whose get call supplies the drop-in service's dependencies.
 */
package com.alneto.adyen_sdk.service

interface AsyncDropInComponent {
    fun get(): AsyncDropInDependencies
}
