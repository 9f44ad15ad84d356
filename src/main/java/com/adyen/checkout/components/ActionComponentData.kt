package com.adyen.checkout.components

import org.json.JSONObject

/** What an action (such as a redirect) gives back: the action's payment data and its details. */
class ActionComponentData(val paymentData: String?, val details: JSONObject?)
