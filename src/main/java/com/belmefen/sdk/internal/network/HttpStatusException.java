/*
 * An IOException that also carries the HTTP status code that caused it, kept in a public final
 * field.
 */
package com.belmefen.sdk.internal.network;

import java.io.IOException;

public final class HttpStatusException extends IOException {
  public final int statusCode;

  public HttpStatusException(int statusCode, String message) {
    super(message);
    this.statusCode = statusCode;
  }
}
