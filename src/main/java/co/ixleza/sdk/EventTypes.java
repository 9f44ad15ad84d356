/*
 * Holds two HTTP status ranges as Kotlin IntRanges: success is 200 to 299 and server error is 500
 * to 599. Both are built once as static constants and handed out through static getters, so every
 * caller gets the same instance.
 */
package co.ixleza.sdk;

import kotlin.Pair;
import kotlin.ranges.IntRange;

public final class EventTypes {
    /**
     * IntRange includes both ends, so 599 is a server error and 600 is not; a caller can test a
     * status code with contains.
     */
    private static final IntRange SERVER_ERROR_RANGE = new IntRange(500, 599);
    private static final IntRange SUCCESS_RANGE = new IntRange(200, 299);

    // Display names paired with their collector event names
    static {
        new Pair<>("Screen View", "pageview");
        new Pair<>("Start Visit", "visit");
        new Pair<>("View Item", "view item");
        new Pair<>("Add to Cart", "add to cart");
        new Pair<>("Empty Cart", "empty_cart");
        new Pair<>("View Category", "view category");
        new Pair<>("Logged In", "user");
        new Pair<>("Logged Out", "logged_out");
        new Pair<>("Select SKU", "select_sku");
        new Pair<>("Search", "view search");
        new Pair<>("Conversion", "conversion");
        new Pair<>("Active", "mobile_active");
        new Pair<>("Inactive", "mobile_inactive");
    }

    public static final IntRange getServerErrorRange() {
        return SERVER_ERROR_RANGE;
    }

    public static final IntRange getSuccessRange() {
        return SUCCESS_RANGE;
    }
}
