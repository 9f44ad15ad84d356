/*
 * A closed hierarchy, so a when over it can be checked for all four cases. Finished and Action
 * compare by value, while Error and Update instances each equal only themselves.
 */
package com.adyen.checkout.dropin.service

/** What the drop-in service answers to a payments or details call. */
sealed class DropInServiceResult {
    data class Finished(val result: String) : DropInServiceResult()
    data class Action(val action: com.adyen.checkout.components.model.payments.response.Action) : DropInServiceResult()
    class Error : DropInServiceResult()
    class Update : DropInServiceResult()
}
