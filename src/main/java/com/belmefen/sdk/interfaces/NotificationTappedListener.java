/*
 * Declares one no-argument callback for a tapped notification, passing no details.
 */
package com.belmefen.sdk.interfaces;

public interface NotificationTappedListener {
  void onNotificationTapped();
}
