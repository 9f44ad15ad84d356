/*
 * Keeps one shared Boolean false, which BuildUtils reuses for its disabled flag.
 */
package com.belmefen.sdk.internal.message;

public abstract class Defaults {
  public static final Boolean falseValue = Boolean.FALSE;
}
