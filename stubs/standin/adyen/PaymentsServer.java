// Stand-in for the shop's GraphQL payments server (not to be had): answers makePayment and
// setAdditionalDetails on 127.0.0.1 at a free port. Started by a test or the example.
package standin.adyen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card payment ("scheme") is authorised at once; any other payment method gets a redirect action
 * whose payment data the details call must bring back (with a redirectResult) to be authorised,
 * else it is refused. A request without a guest token is answered with errorsV2.
 */
public final class PaymentsServer {
  private final HttpServer server;
  /** Payments waiting for their details, by internal transaction id: {paymentData, type}. */
  private final Map<String, String[]> pending = new ConcurrentHashMap<>();

  private PaymentsServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public static PaymentsServer start() throws IOException {
    return new PaymentsServer();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/graphql/";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String body;
    try {
      JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      JSONObject variables = request.getJSONObject("variables");
      switch (request.getString("operationName")) {
        case "makePayment":
          body = data("makePayment", makePayment(variables));
          break;
        case "setAdditionalDetails":
          body = data("details", details(variables.getJSONObject("attributes")));
          break;
        default:
          throw new JSONException("Unknown operation");
      }
    } catch (JSONException e) {
      status = 400;
      body = "{\"errors\":[{\"message\":" + JSONObject.quote(e.getMessage()) + "}]}";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String data(String name, JSONObject result) throws JSONException {
    return new JSONObject().put("data", new JSONObject().put(name, result)).toString();
  }

  private static JSONObject refusal(String key, String message) throws JSONException {
    return new JSONObject().put("success", false).put("message", message)
        .put("errorsV2", new JSONArray().put(new JSONObject().put("key", key).put("message", message)));
  }

  private JSONObject makePayment(JSONObject variables) throws JSONException {
    if (variables.optString("guestToken").isEmpty()) return refusal("guestToken", "Unknown guest");
    JSONObject adyenRequest = variables.getJSONObject("adyenRequest");
    String type = adyenRequest.getJSONObject("paymentMethod").getString("type");
    String transactionId = UUID.randomUUID().toString();
    JSONObject adyenResponse = new JSONObject().put("merchantReference", variables.getString("orderNumber"));
    if (type.equals("scheme")) {
      adyenResponse.put("resultCode", "Authorised").put("pspReference", transactionId);
    } else {
      String paymentData = UUID.randomUUID().toString();
      pending.put(transactionId, new String[] {paymentData, type});
      adyenResponse.put("resultCode", "RedirectShopper").put("action", new JSONObject()
          .put("type", "redirect").put("paymentMethodType", type).put("paymentData", paymentData)
          .put("url", adyenRequest.optString("returnUrl")));
    }
    return new JSONObject().put("success", true).put("errorsV2", JSONObject.NULL).put("adyenResponse", adyenResponse)
        .put("paymentIdentificationParams", new JSONObject()
            .put("adyenOrderId", variables.getString("orderNumber"))
            .put("adyenPaymentMethodType", type)
            .put("internalTransactionId", transactionId));
  }

  private JSONObject details(JSONObject attributes) throws JSONException {
    JSONObject identification = attributes.optJSONObject("paymentIdentificationParams");
    String[] payment = identification == null ? null : pending.remove(identification.optString("internalTransactionId"));
    if (payment == null) return refusal("internalTransactionId", "Unknown payment");
    JSONObject adyenRequest = attributes.getJSONObject("adyenRequest");
    JSONObject details = adyenRequest.optJSONObject("details");
    boolean authorised = payment[0].equals(adyenRequest.optString("paymentData"))
        && details != null && details.has("redirectResult");
    return new JSONObject().put("success", true).put("adyenPaymentMethod", payment[1])
        .put("adyenResultCode", authorised ? "Authorised" : "Refused");
  }
}
