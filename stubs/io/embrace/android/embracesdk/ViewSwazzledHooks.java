// Stand-in for the Embrace SDK's click hook (an app-monitoring service, not part of this build): the call that its
// build tool puts at the top of each onClick. It records nothing.
package io.embrace.android.embracesdk;

import android.view.View;

public final class ViewSwazzledHooks {
  public static final class OnClickListener {
    public static void _preOnClick(Object listener, View view) {
    }
  }
}
