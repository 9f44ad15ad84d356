// Stand-in for the Flutter engine (Flutter's Android embedding is not served): only the members this project calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Carries binary messages between Dart and the platform, each to the handler set under the channel's name. */
public interface BinaryMessenger {
  /** A queue a channel's handler may run on; this stand-in runs every handler on the caller's thread. */
  interface TaskQueue {}

  void send(String channel, ByteBuffer message, BinaryReply callback);

  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryReply {
    void reply(ByteBuffer reply);
  }

  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }
}
