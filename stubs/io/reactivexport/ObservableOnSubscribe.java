// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): the body of a created observable.
package io.reactivexport;

public interface ObservableOnSubscribe<T> {
  void subscribe(ObservableEmitter<T> emitter) throws Exception;
}
