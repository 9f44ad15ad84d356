// Stand-in for the repackaged RxJava 2 (io.reactivexport, not served): a protocol violation.
package io.reactivexport.exceptions;

public final class e extends IllegalStateException {
  public e(String message) {
    super(message);
  }
}
