// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): the observer that waits for the first item,
// handing on to RxJava 2's BlockingFirstObserver; a() blocks until it comes (null when the source completes empty).
package io.reactivexport.internal.observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.observers.BlockingFirstObserver;

public final class e<T> implements Observer<T> {
  private final BlockingFirstObserver<T> first = new BlockingFirstObserver<>();

  @Override
  public void onSubscribe(Disposable disposable) {
    first.onSubscribe(disposable);
  }

  @Override
  public void onNext(T value) {
    first.onNext(value);
  }

  @Override
  public void onError(Throwable error) {
    first.onError(error);
  }

  @Override
  public void onComplete() {
    first.onComplete();
  }

  public T a() {
    return first.blockingGet();
  }
}
