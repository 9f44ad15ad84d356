/*
 * Wraps one MessageView, set once at construction in a final field.
 */
package com.belmefen.sdk.internal.notification;

public final class ConfigHolder {
  public final MessageView config;

  public ConfigHolder(MessageView config) {
    this.config = config;
  }
}
