// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): only the members this project calls.
package io.reactivexport.disposables;

/**
 * Lacks RxJava's isDisposed.
 */
public interface Disposable {
  void dispose();
}
