package com.adyen.checkout.core.api

/** Where the checkout runs: the test environment or one of the live regions. */
enum class Environment { TEST, EUROPE, APSE, AUSTRALIA, UNITED_STATES, INDIA }
