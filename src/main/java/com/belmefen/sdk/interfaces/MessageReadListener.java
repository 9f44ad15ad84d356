/*
 * Declares one no-argument callback for a message being read, passing no details.
 */
package com.belmefen.sdk.interfaces;

public interface MessageReadListener {
  void onMessageRead();
}
