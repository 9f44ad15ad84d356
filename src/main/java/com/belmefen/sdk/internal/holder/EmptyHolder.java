/*
 * Declares a final class with no members of its own.
 */
package com.belmefen.sdk.internal.holder;

public final class EmptyHolder {
}
