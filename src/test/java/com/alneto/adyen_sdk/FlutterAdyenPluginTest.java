/*
 * Tests how the payment plugin handles its configuration. One test sends setConfiguration over the
 * plugin's channel through an in-process messenger and reads back the stored configuration. The
 * other decodes the same example JSON directly to check the environment fallback.
 */
package com.alneto.adyen_sdk;

import static org.junit.Assert.assertEquals;

import com.adyen.checkout.core.api.Environment;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import kotlinx.serialization.json.Json;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterAdyenPluginTest {
  @Test
  public void setConfigurationSetsTheCurrentConfiguration() {
    DartMessenger messenger = new DartMessenger();
    new FlutterAdyenPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    // A one-slot array lets the anonymous Result write the reply; "none" remains if no callback
    // runs.
    Object[] answer = {"none"};
    new MethodChannel(messenger, "flutter_adyen").invokeMethod("setConfiguration",
        PaymentsExample.configurationJson("guest-7", "test"), new MethodChannel.Result() {
          @Override public void success(Object result) { answer[0] = result; }
          // An error records only its code, so a failed call would show up in the assertion below.
          @Override public void error(String code, String message, Object details) { answer[0] = code; }
          @Override public void notImplemented() { answer[0] = "notImplemented"; }
        });
    // The expected reply is success with a null result; "none" or an error code fails the test.
    assertEquals(null, answer[0]);
    assertEquals("guest-7", FlutterAdyenPluginKt.getCurrentConfiguration().getGuestToken());
    // The amount value comes from the JSON built by PaymentsExample.configurationJson.
    assertEquals(1999L, ConfigurationKt.getAmount(FlutterAdyenPluginKt.getCurrentConfiguration()).getValue());
  }

  @Test
  public void unknownEnvironmentFallsBackToLiveEurope() {
    Configuration configuration = Json.Default.decodeFromString(Configuration.Companion.serializer(),
        PaymentsExample.configurationJson("guest-1", "staging"));
    // "staging" is not a known environment, so the derived environment falls back to EUROPE.
    assertEquals(Environment.EUROPE, ConfigurationKt.getEnvironment(configuration));
  }
}
