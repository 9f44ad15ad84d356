/*
 * Declares one no-argument callback for a change in the unread message count, without passing the
 * count.
 */
package com.belmefen.sdk.interfaces;

public interface UnreadMessageCountListener {
  void onUnreadMessageCountUpdated();
}
