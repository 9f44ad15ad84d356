// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): RxJava 2's schedulers.
package io.reactivexport.schedulers;

import io.reactivex.Scheduler;

public final class Schedulers {
  private Schedulers() {
  }

  public static Scheduler io() {
    return io.reactivex.schedulers.Schedulers.io();
  }
}
