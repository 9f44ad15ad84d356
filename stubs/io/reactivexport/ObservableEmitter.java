// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): what a created observable emits through.
package io.reactivexport;

/**
 * Unlike RxJava's emitter, this has no onComplete, so created sources never complete.
 */
public interface ObservableEmitter<T> {
  void onNext(T value);

  void onError(Throwable error);
}
