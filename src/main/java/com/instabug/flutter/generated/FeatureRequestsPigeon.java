/*
 * Connects two Flutter calls, setEmailFieldRequired and show, to a Java FeatureRequestsHostApi
 * over named BasicMessageChannels that use the standard message codec. setup registers one handler
 * per channel. Each handler decodes its arguments from the incoming list and calls the API. It
 * replies with a list holding a single null on success, or with the three-element list built by
 * wrapError on failure. Passing a null API removes both handlers.
 */
package com.instabug.flutter.generated;

import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Generated from Pigeon.
 */
public class FeatureRequestsPigeon {

  /**
   * Error class for passing custom error details to Flutter via a thrown PlatformException.
   */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    /**
     * Lets an API method choose the code, message and details that reach the Flutter side, instead
     * of the generic fields that wrapError derives.
     */
    public FlutterError(@NonNull String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  @NonNull
  protected static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // Both branches produce exactly three entries, in code, message, details order. For a
    // FlutterError they come from its fields; for any other Throwable they are its toString, its
    // simple class name, and its cause plus stack trace.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface FeatureRequestsHostApi {

    void setEmailFieldRequired(@NonNull Boolean isEmailFieldRequired, @NonNull List<String> actions);

    void show();

    /** The codec used by FeatureRequestsHostApi. */
    @NonNull
    static MessageCodec<Object> getCodec() {
      // Builds a new StandardMessageCodec on each call; it covers standard types such as Boolean,
      // String and lists, which matches both methods' parameters.
      return new StandardMessageCodec();
    }
    /**
     * Sets up an instance of `FeatureRequestsHostApi` to handle messages through the `binaryMessenger`.
     */
    static void setup(@NonNull BinaryMessenger binaryMessenger, FeatureRequestsHostApi api) {
      {
        // The channel name must match the one the Dart side sends on; with a mismatch, messages
        // find no handler.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, 
                "dev.flutter.pigeon.FeatureRequestsHostApi.setEmailFieldRequired", 
                getCodec(), 
                null);
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            // Arguments arrive as a positional list: index 0 is the Boolean flag and index 1 the
            // list of action names. These casts run before the try, so only exceptions thrown by
            // the API call are turned into an error reply.
            ArrayList<Object> args = (ArrayList<Object>) message;
            Boolean isEmailFieldRequiredArg = (Boolean) args.get(0);
            List<String> actionsArg = (List<String>) args.get(1);
            try {
              api.setEmailFieldRequired(isEmailFieldRequiredArg, actionsArg);
              // A one-element list holding null marks success for a method that returns nothing.
              wrapped.add(0, null);
            }
            catch (Throwable exception) {
              ArrayList<Object> wrappedError = wrapError(exception);
              wrapped = wrappedError;
            }
            reply.reply(wrapped);
          });
        } else {
          // Clears any handler set earlier, so the channel no longer answers.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, 
                "dev.flutter.pigeon.FeatureRequestsHostApi.show", 
                getCodec(), 
                null);
        if (api != null) {
          // Uses the same reply format as above; show takes no arguments, so the incoming message
          // is not read.
          channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            try {
              api.show();
              wrapped.add(0, null);
            }
            catch (Throwable exception) {
              ArrayList<Object> wrappedError = wrapError(exception);
              wrapped = wrappedError;
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
