// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): a mapping function, as RxJava 2's.
package io.reactivexport.functions;

public interface Function<T, R> extends io.reactivex.functions.Function<T, R> {
}
