/*
 * Maps internal event names to display labels and returns null for any name not listed.
 */
package co.ixleza.sdk

internal fun String.toEventLabel(): String? {
    // Matching is exact and case-sensitive, and some keys use spaces ("view item") while others
    // use underscores ("select_sku"), so "view_item" yields null.
    return when(this) {
        "select_sku" -> "Select SKU"
        "view item" -> "View Item"
        "empty_cart" -> "Empty Cart"
        "mobile_inactive" -> "Inactive"
        "mobile_active" -> "Active"
        "view category" -> "View Category"
        "user" -> "Logged In"
        "view search" -> "Search"
        "visit" -> "Start Visit"
        "heartbeat" -> "Metrics"
        "logged_out" -> "Logged Out"
        "pageview" -> "Screen View"
        "endvisit" -> "End Visit"
        "add to cart" -> "Add To Cart"
        "conversion" -> "Conversion"
        else -> null
    }
}
