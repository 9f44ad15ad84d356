// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): the disposed marker.
package io.reactivexport.internal.disposables;

import io.reactivexport.disposables.Disposable;

public enum d implements Disposable {
  DISPOSED;

  @Override
  public void dispose() {
  }
}
