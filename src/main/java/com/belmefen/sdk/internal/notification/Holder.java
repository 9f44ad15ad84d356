package com.belmefen.sdk.internal.notification;

import androidx.media3.common.Rating;

/**
 * Takes its SdkManager from Rating.a() once, at construction, and keeps it in a final field.
 */
public final class Holder {
  public final SdkManager provider;

  public Holder() {
    this.provider = Rating.a();
  }
}
