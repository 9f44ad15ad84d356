package com.adyen.checkout.components.model.payments.request

/** The Polish online banking payment method. */
class OnlineBankingPLPaymentMethod
