/*
 * Build helpers: a check for running on Android 13 (API 33) or later, and a false flag taken from
 * Defaults, exposed both as a field and through a getter.
 */
package com.belmefen.sdk.internal.notification;

import android.os.Build;

import com.belmefen.sdk.internal.message.Defaults;

public abstract class BuildUtils {

  public static final Boolean disabledFlag = Defaults.falseValue;

  /** Debug logging, off like the flag above. */
  public static final boolean DEBUG = disabledFlag;

  public static final boolean isAndroid13OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }

  public static final Boolean getDisabledFlag() {
    return disabledFlag;
  }
}
