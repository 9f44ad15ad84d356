// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): a source of items, as RxJava 2's.
package io.reactivexport;

public interface ObservableSource<T> extends io.reactivex.ObservableSource<T> {
}
