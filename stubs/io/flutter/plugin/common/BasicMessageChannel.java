// Stand-in for the Flutter engine (Flutter's Android embedding is not served): only the members this project calls.
package io.flutter.plugin.common;

/** A named channel of messages in one codec, sent through a {@link BinaryMessenger}. */
public final class BasicMessageChannel<T> {
  private final BinaryMessenger messenger;
  private final String name;
  private final MessageCodec<T> codec;

  public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
    this(messenger, name, codec, null);
  }

  /**
   * The task queue is ignored and handlers run on the sender's thread; Flutter runs them on the
   * given queue.
   */
  public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec,
      BinaryMessenger.TaskQueue taskQueue) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
  }

  public void send(T message, Reply<T> callback) {
    messenger.send(name, codec.encodeMessage(message),
        callback == null ? null : reply -> callback.reply(codec.decodeMessage(reply)));
  }

  public void setMessageHandler(MessageHandler<T> handler) {
    messenger.setMessageHandler(name, handler == null ? null
        : (message, reply) -> {
          try {
            handler.onMessage(codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value)));
          } catch (RuntimeException e) { // as the engine does: the message gets a null reply
            reply.reply(null);
          }
        });
  }

  public interface MessageHandler<T> {
    void onMessage(T message, Reply<T> reply);
  }

  public interface Reply<T> {
    void reply(T reply);
  }
}
