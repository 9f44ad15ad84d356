/*
 * Robolectric tests drive AsyncDropInService through PaymentsExample.startService and read each
 * DropInServiceResult with example.next(). Each test first points the adyen.baseUrl system
 * property at a local server. That server is either PaymentsServer, through withStandIn, or a JDK
 * HttpServer that returns one fixed body, through payAgainst. The server's stop action goes into
 * stop for the @After method. Finished results are parsed as JSON to check resultCode and the
 * payment or error fields.
 */
package com.alneto.adyen_sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import com.adyen.checkout.components.ActionComponentData;
import com.adyen.checkout.components.PaymentComponentState;
import com.adyen.checkout.components.model.payments.response.Action;
import com.adyen.checkout.dropin.service.DropInService;
import com.adyen.checkout.dropin.service.DropInServiceResult;
import com.alneto.adyen_sdk.PaymentsExample;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.adyen.PaymentsServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncDropInServiceTest {
  private final PaymentsExample example = new PaymentsExample();
  /**
   * Set by whichever helper started a server; every test calls one, since stopServer runs it
   * unconditionally.
   */
  private Runnable stop;

  @After
  public void stopServer() {
    stop.run();
  }

  private DropInService withStandIn(String guestToken) throws Exception {
    PaymentsServer server = PaymentsServer.start();
    stop = server::stop;
    // The property is set before startService, so the base url is in place when the service
    // starts.
    System.setProperty("adyen.baseUrl", server.url());
    return example.startService(guestToken);
  }

  /** Pays by card against a server that answers every call with the given body. */
  private DropInService payAgainst(String answer) throws Exception {
    // Port 0 takes a free port, which is read back below to build adyen.baseUrl.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      // Status 200 with the exact byte length, so any error comes only from the body's content.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    stop = () -> server.stop(0);
    System.setProperty("adyen.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    DropInService service = example.startService("guest-1");
    // Starts a card payment; the caller reads its outcome with example.next().
    service.onPaymentsCallRequested(new PaymentComponentState<>(), PaymentsExample.paymentMethod("scheme"));
    return service;
  }

  /** Pays by card against a server that answers every call with makePayment's given result. */
  private JSONObject finishedWith(String makePayment) throws Exception {
    // Wraps the given JSON, so {"success":false} is served as
    // {"data":{"makePayment":{"success":false}}}.
    payAgainst("{\"data\":{\"makePayment\":" + makePayment + "}}");
    return new JSONObject(((DropInServiceResult.Finished) example.next()).getResult());
  }

  @Test
  public void cardPaymentFinishesWithItsResultCode() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // getServiceInfo throws NameNotFoundException if the manifest does not declare
    // AsyncDropInService, so this line checks the declaration.
    app.getPackageManager().getServiceInfo(new ComponentName(app, AsyncDropInService.class), 0);
    withStandIn("guest-1").onPaymentsCallRequested(new PaymentComponentState<>(), PaymentsExample.paymentMethod("scheme"));
    JSONObject response = new JSONObject(((DropInServiceResult.Finished) example.next()).getResult());
    assertEquals("Authorised", response.getString("resultCode"));
    assertEquals("R100", response.getString("merchantReference"));
  }

  @Test
  public void detailsAreMergedIntoTheLastPaymentResponse() throws Exception {
    DropInService service = withStandIn("guest-1");
    service.onPaymentsCallRequested(new PaymentComponentState<>(), PaymentsExample.paymentMethod("paypal"));
    // A paypal payment is expected to yield an Action rather than Finished.
    Action action = ((DropInServiceResult.Action) example.next()).getAction();
    JSONObject details = new JSONObject().put("redirectResult", "X6XtfGC3");
    // Details go back with the action's paymentData; the final response must keep paymentMethod
    // and echo that paymentData under action.
    service.onDetailsCallRequested(new ActionComponentData(action.getPaymentData(), details), details);
    JSONObject response = new JSONObject(((DropInServiceResult.Finished) example.next()).getResult());
    assertEquals("Authorised", response.getString("resultCode"));
    assertEquals("paypal", response.getString("paymentMethod"));
    assertEquals(action.getPaymentData(), response.getJSONObject("action").getString("paymentData"));
  }

  @Test
  public void errorsV2IsAnError() throws Exception {
    // An empty guest token is expected to finish as Error, with an errorsV2 entry keyed
    // guestToken.
    withStandIn("").onPaymentsCallRequested(new PaymentComponentState<>(), PaymentsExample.paymentMethod("scheme"));
    JSONObject response = new JSONObject(((DropInServiceResult.Finished) example.next()).getResult());
    assertEquals("Error", response.getString("resultCode"));
    assertEquals("guestToken", response.getJSONArray("errorsV2").getJSONObject(0).getString("key"));
  }

  @Test
  public void missingAdyenResponseIsAnError() throws Exception {
    JSONObject response = finishedWith("{\"success\":false,\"message\":\"down\"}");
    assertEquals("Error", response.getString("resultCode"));
    assertEquals("down", response.getString("message"));
  }

  @Test
  public void partlyPaidOrderIsAnError() throws Exception {
    // Authorised, but with a remainingAmount of 500 EUR left on the order, so the result must be
    // Error mentioning non fully paid.
    JSONObject response = finishedWith("{\"adyenResponse\":{\"resultCode\":\"Authorised\","
        + "\"order\":{\"remainingAmount\":{\"currency\":\"EUR\",\"value\":500}}}}");
    assertEquals("Error", response.getString("resultCode"));
    assertTrue(response.getJSONArray("errors").getJSONObject(0).getString("message").contains("non fully paid"));
  }

  @Test
  public void aBodyThatIsNotJsonFinishesAsAnError() throws Exception {
    // An HTML body must end both the payments call and the details call as Error rather than
    // throw.
    DropInService service = payAgainst("<html>Bad Gateway</html>");
    assertEquals("Error", new JSONObject(((DropInServiceResult.Finished) example.next()).getResult()).getString("resultCode"));
    JSONObject details = new JSONObject().put("redirectResult", "X6XtfGC3");
    service.onDetailsCallRequested(new ActionComponentData("data-1", details), details);
    assertEquals("Error", new JSONObject(((DropInServiceResult.Finished) example.next()).getResult()).getString("resultCode"));
  }
}
