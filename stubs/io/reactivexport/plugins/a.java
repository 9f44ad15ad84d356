// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): the error hook, which reports to the thread's handler.
package io.reactivexport.plugins;

public final class a {
  private a() {
  }

  public static void b(Throwable error) {
    Thread thread = Thread.currentThread();
    thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
  }
}
