// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): an observable that hands each operator on to
// the RxJava 2 observable it wraps.
package io.reactivexport;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivexport.functions.Function;

/**
 * Concrete, unlike RxJava's abstract Observable: operators return plain wrappers over RxJava 2's
 * results, not operator subclasses.
 */
public class Observable<T> implements ObservableSource<T> {
  private final io.reactivex.Observable<T> observable;

  protected Observable(io.reactivex.Observable<T> observable) {
    this.observable = observable;
  }

  public final Observable<T> subscribeOn(Scheduler scheduler) {
    return new Observable<>(observable.subscribeOn(scheduler));
  }

  public final Observable<T> observeOn(Scheduler scheduler) {
    return new Observable<>(observable.observeOn(scheduler));
  }

  public final <R> Observable<R> map(Function<? super T, ? extends R> mapper) {
    return new Observable<>(observable.map(mapper));
  }

  public final <R> Observable<R> flatMap(Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
    return new Observable<>(observable.flatMap(mapper));
  }

  @Override
  public final void subscribe(Observer<? super T> observer) {
    observable.subscribe(observer);
  }
}
