/*
 * Declares a final class with no members of its own.
 */
package com.belmefen.sdk.internal.notification;

public final class PlaceholderMarker {
}
