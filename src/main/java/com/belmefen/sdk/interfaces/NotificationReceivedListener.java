/*
 * Declares one no-argument callback for a received notification, passing no details.
 */
package com.belmefen.sdk.interfaces;

public interface NotificationReceivedListener {
  void onNotificationReceived();
}
