/*
 * Handler bound to a caller-given looper, optionally with a callback; each constructor's
 * main-looper lookup discards its result.
 */
package com.google.android.gms.internal.cloudmessaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cloudmessaging.zzm;

public class zzf extends Handler {
  public zzf(Looper looper) {
    super(looper);
    Looper.getMainLooper();
  }

  public zzf(Looper looper, zzm callback) {
    super(looper, callback);
    Looper.getMainLooper();
  }
}
