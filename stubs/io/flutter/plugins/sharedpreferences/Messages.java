// Stand-in for the shared_preferences Flutter plugin's generated API (not served): only the member this project calls.
package io.flutter.plugins.sharedpreferences;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.ArrayList;

public class Messages {
  public interface SharedPreferencesApi {
    /** Answers a call on the host API with Pigeon's empty success reply. */
    static void $r8$lambda$ETa_QtUOjZjbSXzmnKEs77oVIAA(SharedPreferencesApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
      ArrayList<Object> wrapped = new ArrayList<>();
      wrapped.add(null);
      reply.reply(wrapped);
    }
  }
}
