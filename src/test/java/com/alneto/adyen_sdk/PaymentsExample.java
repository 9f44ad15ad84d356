/*
 * Runs a payment end to end under Robolectric: the Flutter plugin gets its configuration over a
 * method channel, then AsyncDropInService pays against PaymentsServer. AsyncDropInServiceTest also
 * uses it as a helper. startService wires the service's result listener to the shared results
 * queue, and next takes one answer from that queue, so each payment call is followed by one
 * next(). Callers set the adyen.baseUrl system property to the server's address before the service
 * makes a call.
 */
package com.alneto.adyen_sdk;

import com.adyen.checkout.components.ActionComponentData;
import com.adyen.checkout.components.PaymentComponentState;
import com.adyen.checkout.components.model.payments.response.Action;
import com.adyen.checkout.dropin.service.DropInService;
import com.adyen.checkout.dropin.service.DropInServiceResult;
import com.alneto.adyen_sdk.service.AsyncDropInService;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import standin.adyen.PaymentsServer;

/**
 * The payments example ({@code mvn -B test -Dtest=PaymentsExample}): Dart hands the configuration
 * to the plugin, Android starts and binds the drop-in service, and the service pays against the
 * payments server stand-in twice: by card (finished) and by a redirect method (an action, then its
 * details).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsExample {
  /**
   * Filled by the listener that startService sets and emptied in arrival order by next(). If a
   * next() is left out, the following next() returns the earlier result instead of the one just
   * asked for.
   */
  final LinkedBlockingQueue<DropInServiceResult> results = new LinkedBlockingQueue<>();

  /** The configuration that Dart sends, as JSON. */
  public static String configurationJson(String guestToken, String environment) {
    // guestToken and environment are spliced in without escaping, so they must hold no quotes.
    // paymentMethodsJson is itself a JSON string holding an empty paymentMethods list, hence the
    // escaped quotes. orderNumber R100 is what the tests later read back as merchantReference.
    return "{\"amountInCents\": 1999, \"appName\": \"on_app\", \"currencyCode\": \"EUR\","
        + " \"endpoints\": {\"baseUrl\": \"https://shop.invalid/graphql\"}, \"guestToken\": \"" + guestToken + "\","
        + " \"orderNumber\": \"R100\", \"paymentMethodsJson\": \"{\\\"paymentMethods\\\":[]}\","
        + " \"returnUrl\": \"onapp://payments\", \"sdkClientKey\": \"test_key\", \"sdkEnvironment\": \"" + environment + "\","
        + " \"shopperLocale\": \"en_US\", \"showStorePayment\": false}";
  }

  /** Sets the configuration through the plugin, as Dart does, then starts and binds the service. */
  public DropInService startService(String guestToken) {
    DartMessenger messenger = new DartMessenger();
    // The plugin is attached to the same messenger before the channel call, so a handler for
    // flutter_adyen exists when setConfiguration is sent. The null callback means the reply is
    // ignored.
    new FlutterAdyenPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    new MethodChannel(messenger, "flutter_adyen").invokeMethod("setConfiguration", configurationJson(guestToken, "test"), null);
    // create() runs the service's onCreate. onBind(null) then yields the DropInBinder, whose
    // service is the instance the listener is set on.
    ServiceController<AsyncDropInService> controller = Robolectric.buildService(AsyncDropInService.class).create();
    DropInService service = ((DropInService.DropInBinder) controller.get().onBind(null)).getService();
    service.setResultListener(result -> {
      results.add(result);
      // The listener is a Kotlin function returning Unit, so the Java lambda has to return
      // Unit.INSTANCE.
      return Unit.INSTANCE;
    });
    return service;
  }

  public DropInServiceResult next() throws InterruptedException {
    // Waits at most 10 s. On timeout poll returns null, and callers that cast and dereference the
    // result then fail with a NullPointerException.
    DropInServiceResult result = results.poll(10, TimeUnit.SECONDS);
    System.out.println("result: " + result);
    return result;
  }

  public static JSONObject paymentMethod(String type) throws Exception {
    // Builds {"paymentMethod":{"type":type}}. In these tests "scheme" leads to a Finished result
    // and "paypal" to an Action.
    return new JSONObject().put("paymentMethod", new JSONObject().put("type", type));
  }

  @Test
  public void pay() throws Exception {
    PaymentsServer server = PaymentsServer.start();
    System.setProperty("adyen.baseUrl", server.url());
    DropInService service = startService("guest-1");

    // Card payment: the result is only printed by next(), not checked.
    service.onPaymentsCallRequested(new PaymentComponentState<>(), paymentMethod("scheme"));
    next();
    service.onPaymentsCallRequested(new PaymentComponentState<>(), paymentMethod("paypal"));
    // The redirect method answers with an Action, whose paymentData has to be sent back with the
    // details.
    Action action = ((DropInServiceResult.Action) next()).getAction();
    System.out.println("action: " + action.getType() + ", paymentData " + action.getPaymentData());
    JSONObject details = new JSONObject().put("redirectResult", "X6XtfGC3");
    // The same details object goes into ActionComponentData and is also passed as the second
    // argument.
    service.onDetailsCallRequested(new ActionComponentData(action.getPaymentData(), details), details);
    next();
    server.stop();
  }
}
