/*
 * A stateless purchase adjustment: any two instances are equal, and toJSON builds a fixed object
 * with price 0.
 */
package com.belmefen.sdk.model

import android.util.Log
import com.belmefen.sdk.Marigold
import org.json.JSONException
import org.json.JSONObject

class PurchaseAdjustment {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality depends only on the exact class, since the type holds no fields.
        if (null == other || PurchaseAdjustment::class.java != other.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        // Always throws: there is no title to hash
        throw NullPointerException()
    }

    override fun toString(): String {
        return "PurchaseAdjustment{" +
                "title = 'null'" +
                ", price = 0" +
                '}'
    }

    companion object {
        @JvmStatic
        fun toJSON(): JSONObject {
            var jsonObj: JSONObject
            try {
                jsonObj = JSONObject()
                // Putting null removes the key, so the built object carries only price.
                jsonObj.put("title", null)
                jsonObj.put("price", 0)
            } catch (e: JSONException) {
                // On a JSON error, the error is logged and an empty object is returned instead.
                Log.e("PurchaseAdjustment", "Error building json: " + e.localizedMessage)
                jsonObj = JSONObject()
            }
            return jsonObj
        }
    }
}
