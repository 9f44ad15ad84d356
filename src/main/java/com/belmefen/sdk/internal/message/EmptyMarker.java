/*
 * Declares a final class with no members of its own.
 */
package com.belmefen.sdk.internal.message;

public final class EmptyMarker {
}
