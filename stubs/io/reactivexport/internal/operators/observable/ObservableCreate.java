// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): an observable made from its body, run by
// RxJava 2's Observable.create for each subscriber.
package io.reactivexport.internal.operators.observable;

import io.reactivexport.Observable;
import io.reactivexport.ObservableEmitter;
import io.reactivexport.ObservableOnSubscribe;

public final class ObservableCreate<T> extends Observable<T> {
  public ObservableCreate(ObservableOnSubscribe<T> source) {
    super(io.reactivex.Observable.create(emitter -> source.subscribe(new ObservableEmitter<T>() {
      @Override
      public void onNext(T value) {
        emitter.onNext(value);
      }

      @Override
      public void onError(Throwable error) {
        emitter.onError(error);
      }
    })));
  }
}
