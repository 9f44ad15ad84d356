// Stand-in for the repackaged RxAndroid (io.reactivexport, not served): a scheduler that runs work on the main looper.
package io.reactivexport.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {
  private AndroidSchedulers() {
  }

  public static Scheduler mainThread() {
    // New scheduler per call; RxAndroid's is shared.
    return Schedulers.from(task -> new Handler(Looper.getMainLooper()).post(task));
  }
}
