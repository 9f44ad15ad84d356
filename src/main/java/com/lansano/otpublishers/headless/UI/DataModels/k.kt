package com.lansano.otpublishers.headless.UI.DataModels

/** Consent state of a vendor row. */
enum class k { Grant, Deny, None }
