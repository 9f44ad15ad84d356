/*
 * value is the lowercase source string, which differs from the constant name that Enum.valueOf
 * expects.
 */
package com.belmefen.sdk.enums

/** Where a custom event comes from; [value] is its "source" in the event JSON. */
enum class EventSource(val value: String) {
    SOURCE_TAPLYTICS("taplytics"),
    SOURCE_ST_MOBILE("st_mobile"),
    SOURCE_ADOBE("adobe"),
    SOURCE_FLURRY("flurry"),
    SOURCE_LOCALYTICS("localytics"),
    SOURCE_GA("ga"),
    SOURCE_MIXPANEL("mixpanel"),
    SOURCE_AMPLITUDE("amplitude"),
}
