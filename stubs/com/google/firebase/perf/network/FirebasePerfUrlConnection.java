// Stand-in for Firebase Performance's URL-connection instrumentation (not served by a registry):
// it hands the connection back unchanged, so requests run untraced.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
  public static Object instrument(Object connection) {
    return connection;
  }
}
