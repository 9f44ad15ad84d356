/*
 * Models one purchased item as its required constructor fields plus three optional, mutable
 * attachments. equals compares every field, and hashCode mixes the same fields, so equal items
 * hash alike. toJSON writes short keys and leaves out unset attachments, while toString gives a
 * readable dump.
 */
package com.belmefen.sdk.model

import android.util.Log
import java.net.URI
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PurchaseItem (
    val quantity: Int, val title: String, val price: Int, val itemId: String, val url: URI
    ){
    /**
     * These three fields are mutable yet part of equals and hashCode, so changing one while the
     * item is a HashSet element or map key makes it unfindable there.
     */
    var tags: ArrayList<*>? = null
    var variables: JSONObject? = null
    var images: JSONObject? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that: PurchaseItem = o as PurchaseItem
        if (quantity != that.quantity) return false
        if (title != that.title) return false
        if (price != that.price) return false
        if (itemId != that.itemId) return false
        if (url != that.url) return false
        if (tags != that.tags) return false
        // JSONObject does not override equals, so variables and images match only when both items
        // hold the same object or both hold null.
        if (variables != that.variables) return false
        return if (images != null) images == that.images else that.images == null
    }

    /**
     * This uses the usual 31-multiplier combination, where each unset optional field adds 0.
     */
    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + quantity
        result = 31 * result + title.hashCode()
        result = 31 * result + price
        result = 31 * result + itemId.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (variables?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        return result
    }

    /**
     * The keys differ from the property names: quantity becomes qty, itemId becomes id and
     * variables becomes vars, while url is written as its string form.
     */
    fun toJSON(): JSONObject {
        val json = JSONObject()
        try {
            json.put("qty", this.quantity)
            json.put("title", this.title)
            json.put("price", this.price)
            json.put("id", this.itemId)
            json.put("url", this.url.toString())
            // JSONArray copies the tags collection's elements into a new array.
            if(tags != null) json.put("tags", JSONArray(this.tags))
            if(variables != null) json.put("vars", this.variables)
            if(images != null) json.put("images", this.images)
        } catch (e: JSONException) {
            // The error is only logged, so callers get back a partly filled object and never see
            // the exception.
            Log.e("PurchaseItem", "Error building json: " + e.localizedMessage)
        }

        return json
    }
    override fun toString(): String {
        return "PurchaseItem{" +
                "quantity = " + quantity +
                ", title = '" + title + '\'' +
                ", price = " + price +
                ", ID = " + itemId +
                ", url = " + url +
                ", tags = " + tags +
                ", vars = " + variables +
                ", images = " + images +
                '}'
    }
}
