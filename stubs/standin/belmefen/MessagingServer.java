// Stand-in for the messaging vendor's device API (it can't be had here): devices, their vars, sessions,
// registrations, locations, purchases and messages, in one local HTTP server.
package standin.belmefen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the /v7 device API on 127.0.0.1 at a free port, for one app key (Basic auth: its first 12
 * characters, then the rest; any other gets 401). A device is created by POST /v7/devices.json and
 * then read, changed (PATCH, fields merged) and given vars, sessions, registrations, locations and
 * purchases under /v7/devices/{id}/...; an unknown device gets 404. Messages added by the caller are
 * served as JSON and HTML, marked read, counted in X-CARNIVAL-UNREAD-COUNT, and the first unread one
 * is the in-app message; /images/{name}.png serves a message image. What arrived is kept per kind:
 * {@link #received(String)}.
 */
public final class MessagingServer implements AutoCloseable {
  private static final Pattern DEVICE = Pattern.compile("/v7/devices/([^/.]+)(?:\\.json|/(.+))?");

  private final HttpServer server;
  private final String key;
  private final Map<String, JSONObject> devices = Collections.synchronizedMap(new LinkedHashMap<>());
  private final Map<String, JSONObject> messages = Collections.synchronizedMap(new LinkedHashMap<>());
  private final Map<String, List<JSONObject>> received = Collections.synchronizedMap(new LinkedHashMap<>());

  private MessagingServer(String key) throws IOException {
    this.key = key;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
  }

  public static MessagingServer start(String key) throws IOException {
    MessagingServer messaging = new MessagingServer(key);
    messaging.server.start();
    return messaging;
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The SDK key for this server: Base64 of {key, url, integration_type}. */
  public String sdkKey(String integrationType) {
    try {
      String json = new JSONObject().put("key", key).put("url", url()).put("integration_type", integrationType).toString();
      return "sdkKey:" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public void addMessage(JSONObject message) throws JSONException {
    messages.put(message.getString("id"), message);
  }

  /** The bodies received for a kind: devices, device, vars, sessions, registration, locations, purchase, read. */
  public List<JSONObject> received(String kind) {
    synchronized (received) {
      return new ArrayList<>(received.getOrDefault(kind, List.of()));
    }
  }

  public JSONObject device(String id) {
    return devices.get(id);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      if (exchange.getRequestURI().getPath().startsWith("/images/")) {
        image(exchange);
        return;
      }
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      String expected = "Basic " + Base64.getEncoder().encodeToString(
          (key.substring(0, 12) + ":" + key.substring(12)).getBytes(StandardCharsets.ISO_8859_1));
      if (!expected.equals(auth)) {
        reply(exchange, 401, "{}");
        return;
      }
      String method = exchange.getRequestMethod();
      String path = exchange.getRequestURI().getPath();
      String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
      if (path.equals("/v7/devices.json") && method.equals("POST")) {
        keep("devices", body);
        String id = UUID.randomUUID().toString();
        devices.put(id, new JSONObject(body.getJSONObject("device").toString()).put("id", id));
        reply(exchange, 201, new JSONObject().put("device", devices.get(id)).toString());
        return;
      }
      Matcher m = DEVICE.matcher(path);
      JSONObject device = m.matches() ? devices.get(m.group(1)) : null;
      if (device == null) {
        reply(exchange, 404, "{}");
        return;
      }
      String sub = m.group(2) == null ? "" : m.group(2);
      JSONObject answer = new JSONObject();
      if (sub.isEmpty()) {
        if (method.equals("PATCH")) {
          keep("device", body);
          merge(device, body.getJSONObject("device"));
        }
        answer.put("device", device);
      } else if (sub.equals("vars")) {
        if (method.equals("PATCH")) {
          keep("vars", body);
          merge(device.has("vars") ? device.getJSONObject("vars") : putNew(device, "vars"), body.getJSONObject("vars"));
        }
        answer.put("vars", device.optJSONObject("vars") == null ? new JSONObject() : device.getJSONObject("vars"));
      } else if (sub.equals("sessions.json") || sub.equals("registration") || sub.equals("locations.json") || sub.equals("purchase")) {
        keep(sub.replace(".json", ""), body);
      } else if (sub.equals("messages/mark_as_read.json")) {
        keep("read", body);
        for (int i = 0; i < body.getJSONArray("message_ids").length(); i++) {
          JSONObject message = messages.get(body.getJSONArray("message_ids").getString(i));
          if (message != null) message.put("is_read", true);
        }
        answer.put("unread_count", unread());
      } else if (sub.equals("messages/in_app_message.json")) {
        for (JSONObject message : messages.values()) {
          if (!message.optBoolean("is_read")) {
            answer.put("message", message);
            break;
          }
        }
      } else if (sub.startsWith("messages/") && messages.containsKey(sub.substring(9, sub.lastIndexOf('.')))) {
        JSONObject message = messages.get(sub.substring(9, sub.lastIndexOf('.')));
        if (sub.endsWith(".html")) {
          exchange.getResponseHeaders().set("Content-Type", "text/html");
          reply(exchange, 200, "<html><body><h1>" + message.getString("title") + "</h1><p>" + message.optString("text") + "</p></body></html>");
          return;
        }
        answer.put("message", message);
      } else {
        reply(exchange, 404, "{}");
        return;
      }
      reply(exchange, 200, answer.toString());
    } catch (JSONException | RuntimeException e) {
      reply(exchange, 400, "{}");
    }
  }

  private int unread() {
    synchronized (messages) {
      return (int) messages.values().stream().filter(m -> !m.optBoolean("is_read")).count();
    }
  }

  /** GET /images/{name}.png, fetched without credentials: a small solid square, drawn as PNG. */
  private void image(HttpExchange exchange) throws IOException, JSONException {
    keep("images", new JSONObject().put("path", exchange.getRequestURI().getPath()));
    BufferedImage square = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) square.setRGB(x, y, 0x3366CC);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(square, "png", png);
    exchange.getResponseHeaders().set("Content-Type", "image/png");
    exchange.sendResponseHeaders(200, png.size());
    try (OutputStream out = exchange.getResponseBody()) {
      png.writeTo(out);
    }
  }

  private void keep(String kind, JSONObject body) {
    synchronized (received) {
      received.computeIfAbsent(kind, k -> new ArrayList<>()).add(body);
    }
  }

  private static JSONObject putNew(JSONObject into, String name) throws JSONException {
    JSONObject fresh = new JSONObject();
    into.put(name, fresh);
    return fresh;
  }

  private static void merge(JSONObject into, JSONObject from) throws JSONException {
    for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
      String k = keys.next();
      into.put(k, from.get(k));
    }
  }

  private void reply(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("X-CARNIVAL-UNREAD-COUNT", String.valueOf(unread()));
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
