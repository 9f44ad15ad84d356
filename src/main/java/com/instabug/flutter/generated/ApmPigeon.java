/*
 * Holds the APM host API interface. Its one static helper ignores the API object and the incoming
 * message, and always replies with a new list holding a single null.
 */
package com.instabug.flutter.generated;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.ArrayList;

/** The APM host API of the Flutter bridge: only the member that the messaging SDK's callback calls. */
public class ApmPigeon {
  public interface ApmHostApi {
    /** Answers a call on the host API with Pigeon's empty success reply. */
    static void $r8$lambda$3C9ljh13wGcYkrn2Cm3EmE9rz7g(ApmHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      wrapped.add(null);
      reply.reply(wrapped);
    }
  }
}
