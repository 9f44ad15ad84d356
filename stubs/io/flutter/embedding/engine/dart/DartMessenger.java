// Stand-in for the Flutter engine (Flutter's Android embedding is not served): only the members this project calls.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's messenger: a message sent on a channel reaches the handler set under that channel's
 * name (here the Dart side and the plugins share one process); with no handler, the reply is null.
 */
public class DartMessenger implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    BinaryMessageHandler handler = handlers.get(channel);
    BinaryReply reply = callback != null ? callback : ignored -> {};
    if (handler == null) reply.reply(null);
    else handler.onMessage(message, reply);
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) handlers.remove(channel);
    else handlers.put(channel, handler);
  }
}
