package com.belmefen.sdk.internal.notification;

/**
 * Takes its SdkManager from SdkManager.create() once, at construction, and keeps it in a final field.
 */
public final class Holder {
  public final SdkManager provider;

  public Holder() {
    this.provider = SdkManager.create();
  }
}
