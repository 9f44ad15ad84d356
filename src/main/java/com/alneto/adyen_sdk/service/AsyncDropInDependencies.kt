/*
 * Holds the payments repository and configuration that AsyncDropInService reads once in onCreate.
 */
package com.alneto.adyen_sdk.service

import com.alneto.adyen_sdk.Configuration
import com.alneto.adyen_sdk.repositories.PaymentsRepository

class AsyncDropInDependencies(
    val paymentsRepository: PaymentsRepository,
    val configuration: Configuration
)
