/*
 * Each kind carries a fixed integer code in value.
 */
package com.belmefen.sdk.enums

/** The kinds of message impression that the app reports. */
enum class ImpressionType(val value: Int) {
    IMPRESSION_TYPE_DETAIL_VIEW(1),
}
