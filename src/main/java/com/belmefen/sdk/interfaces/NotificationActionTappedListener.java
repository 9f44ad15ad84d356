/*
 * Declares one no-argument callback for a tapped notification action, passing no details.
 */
package com.belmefen.sdk.interfaces;

public interface NotificationActionTappedListener {
  void onNotificationActionTapped();
}
