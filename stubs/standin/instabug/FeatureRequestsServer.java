// Stand-in for the Instabug API's feature-request endpoint (the vendor's server can't be had here): a local HTTP
// server on 127.0.0.1 at a free port. POST /feature_reqs takes a feature request as JSON; one with a title is kept
// and answered 200 with its id, one without is refused with 422. start() points the SDK at it through the system
// property instabug.baseUrl.
package standin.instabug;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeatureRequestsServer implements AutoCloseable {
  private final HttpServer server;
  private final List<JSONObject> features = new CopyOnWriteArrayList<>();

  private FeatureRequestsServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/feature_reqs", this::submit);
    server.start();
    System.setProperty("instabug.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
  }

  public static FeatureRequestsServer start() throws IOException {
    return new FeatureRequestsServer();
  }

  /** The feature requests kept so far, in the order they came. */
  public List<JSONObject> features() {
    return features;
  }

  private void submit(HttpExchange exchange) throws IOException {
    int code;
    String body;
    try {
      JSONObject feature = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      if (!"POST".equals(exchange.getRequestMethod()) || feature.optString("title").trim().isEmpty()) {
        code = 422;
        body = "{\"error\":\"title is required\"}";
      } else {
        features.add(feature);
        code = 200;
        body = "{\"id\":" + features.size() + "}";
      }
    } catch (Exception e) {
      code = 400;
      body = "{\"error\":\"bad request\"}";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  @Override
  public void close() {
    server.stop(0);
    System.clearProperty("instabug.baseUrl");
  }
}
