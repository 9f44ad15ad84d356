package com.adyen.checkout.onlinebankingpl

/** The Polish online banking payment component. */
class OnlineBankingPLComponent
