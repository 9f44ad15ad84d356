/*
 * Represents a purchase made of PurchaseItem entries plus optional flags, custom vars and
 * adjustments. When constructed, it records the pending notification id from the activity tracker.
 * It compares and prints by those fields.
 */
package com.belmefen.sdk.model

import com.belmefen.sdk.Marigold
import org.json.JSONObject

class Purchase(items: ArrayList<*>) {
    val items = ArrayList<PurchaseItem>()
    var incomplete: Boolean? = null
    var vars: JSONObject? = null
    var notificationId: String? = null
    val purchaseAdjustments = ArrayList<PurchaseAdjustment>()

    init {
        for (item in items) {
            // Entries that are not PurchaseItem are dropped silently; for example, a list holding
            // one item and one string yields one item.
            if (item is PurchaseItem) {
                this.items.add(item)
            }
        }
        // Captured once at construction; null when there is no activity tracker.
        notificationId = Marigold.getActivityTracker()?.pendingDevice?.get() as String?
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (null == other || Purchase::class.java != other.javaClass) return false
        if (items != (other as Purchase).items) return false
        if (incomplete != other.incomplete) return false
        if (vars != other.vars) return false
        // Equal only when items, incomplete, vars, adjustments and notification id all match.
        return if (purchaseAdjustments != other.purchaseAdjustments) {
            false
        } else {
            notificationId == other.notificationId
        }
    }

    override fun hashCode(): Int {
        var result = items.hashCode()
        result = 31 * result + (if (incomplete != null) incomplete.hashCode() else 0)
        result = 31 * result + if (vars != null) vars.hashCode() else 0
        result = 31 * result + 0
        result = 31 * result + if (notificationId != null) notificationId.hashCode() else 0
        result = 31 * result + purchaseAdjustments.hashCode()
        return result
    }

    override fun toString(): String {
        return "Purchase{" +
                "purchase items = " + items + ", " +
                "incomplete = " + incomplete + ", " +
                "vars = " + vars + ", " +
                "message id = " + null + ", " +
                "notification id = " + notificationId + ", " +
                "purchase adjustments = " + purchaseAdjustments +
                '}'
    }
}
