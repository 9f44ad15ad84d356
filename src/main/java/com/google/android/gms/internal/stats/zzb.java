/*
 * Closeable singleton: zza() returns one shared instance whose close() does nothing, so repeated
 * closing has no effect.
 */
package com.google.android.gms.internal.stats;

import java.io.Closeable;

public final class zzb implements Closeable {
  private static final zzb zza = new zzb();

  public static zzb zza() {
    return zza;
  }

  @Override
  public final void close() {
    // Nothing to release.
  }

  private zzb() {}
}
