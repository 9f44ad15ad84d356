/*
 * Holds the surveys host API interface. Its one static helper ignores the API object and the
 * incoming message, and always replies with a new list holding a single null.
 */
package com.instabug.flutter.generated;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.ArrayList;

/** The surveys host API of the Flutter bridge: only the member that the messaging SDK's callback calls. */
public class SurveysPigeon {
  public interface SurveysHostApi {
    /** Answers a call on the host API with Pigeon's empty success reply. */
    static void $r8$lambda$AFNkG38Hybnt4fp4yd6cCj6jRwE(SurveysHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      wrapped.add(null);
      reply.reply(wrapped);
    }
  }
}
