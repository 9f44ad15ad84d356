package com.alneto.adyen_sdk

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var currentConfiguration: Configuration
