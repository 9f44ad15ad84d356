/*
 * Acts only when f$0 is 4, casting f$1 to MessageView and marking it shown; any other f$0 does
 * nothing, and a non-MessageView target under 4 fails the cast.
 */
package com.instabug.bug;

import com.belmefen.sdk.internal.notification.MessageView;

/** A shared runnable; case 4 shows the messaging SDK's in-app notification that it was given. */
public final class BugReporting$$ExternalSyntheticLambda8 implements Runnable {
  public final int f$0;
  public final Object f$1;

  public BugReporting$$ExternalSyntheticLambda8(int classId, Object target) {
    this.f$0 = classId;
    this.f$1 = target;
  }

  @Override
  public final void run() {
    if (f$0 == 4) {
      ((MessageView) f$1).setShown(true);
    }
  }
}
