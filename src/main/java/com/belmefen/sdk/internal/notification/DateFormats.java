/*
 * Shared timestamp format with milliseconds and a numeric zone offset. It is fixed to UTC, so the
 * offset always prints as +0000.
 */
package com.belmefen.sdk.internal.notification;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class DateFormats {
  public static final SimpleDateFormat isoFormat;

  static {
    isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
}
