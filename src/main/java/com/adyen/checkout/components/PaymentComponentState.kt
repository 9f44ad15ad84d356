package com.adyen.checkout.components

/** The state of a payment component when the shopper pays with the payment method of type T. */
class PaymentComponentState<T>
