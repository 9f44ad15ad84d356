// Stand-in for the Flutter engine (Flutter's Android embedding is not served): only the members this project calls.
package io.flutter.plugin.common;

import java.util.Map;
import org.json.JSONObject;

/** A method call from Dart: its name and its arguments (a map, or any other single value). */
public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T arguments() {
    return (T) arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    if (arguments == null) return null;
    if (arguments instanceof Map) return (T) ((Map<?, ?>) arguments).get(key);
    if (arguments instanceof JSONObject) return (T) ((JSONObject) arguments).opt(key);
    throw new ClassCastException();
  }
}
