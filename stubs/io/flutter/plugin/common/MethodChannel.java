// Stand-in for the Flutter engine (Flutter's Android embedding is not served): only the members this project calls.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Method calls over a {@link BinaryMessenger}: a call travels as the list [method, arguments], and
 * its answer as [result] on success, [code, message, details] on error, or an empty list when the
 * method is not implemented.
 */
public class MethodChannel {
  private static final StandardMessageCodec CODEC = new StandardMessageCodec();
  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void invokeMethod(String method, Object arguments, Result callback) {
    // Calls and replies go as codec lists here; Flutter's method codec writes the name then the
    // arguments, and a reply as a status byte before the result or error fields.
    messenger.send(name, CODEC.encodeMessage(Arrays.asList(method, arguments)), reply -> {
      if (callback == null) return;
      List<?> envelope = (List<?>) CODEC.decodeMessage(reply);
      if (envelope == null || envelope.isEmpty()) callback.notImplemented();
      else if (envelope.size() == 1) callback.success(envelope.get(0));
      else callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
    });
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      List<?> call = (List<?>) CODEC.decodeMessage(message);
      try {
        handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), new Result() {
          @Override public void success(Object result) {
            reply.reply(CODEC.encodeMessage(new ArrayList<>(Arrays.asList(result))));
          }

          @Override public void error(String code, String message, Object details) {
            reply.reply(CODEC.encodeMessage(Arrays.asList(code, message, details)));
          }

          @Override public void notImplemented() {
            reply.reply(CODEC.encodeMessage(new ArrayList<>()));
          }
        });
      } catch (RuntimeException e) { // as the engine does: the call is answered with an error
        // Flutter also sends the stack trace with this error; this sends none.
        reply.reply(CODEC.encodeMessage(Arrays.asList("error", e.getMessage(), null)));
      }
    });
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
