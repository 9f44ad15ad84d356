// Stand-in for the analytics vendor's servers (they can't be had here): the tag host that answers a
// site's SDK verification, the event collector, and the text opt-in endpoint, in one local HTTP server.
package standin.ixleza;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves on 127.0.0.1 at a free port:
 * GET /{siteId}config/ (also /{siteId}/config/): the site's verification config from sites.json, 404 for an unknown site;
 * POST /v2/track: a JSON array of events ({name, properties{websiteid, ...}}), 200 when well formed, else 400;
 * POST /v1/optin: a JSON object holding a phone number (a key naming "phone", at any depth, also inside
 * JSON text), 202 for a new number, 409 for one already opted in, 400 without one.
 * What arrived is kept for the caller: {@link #events()}, {@link #optIns()}, {@link #requests()}.
 */
public final class IxlezaServer implements AutoCloseable {
  /** The system property the SDK reads for its host: "127.0.0.1:port". */
  public static final String HOST_PROPERTY = "ixleza.host";
  /** The known sites, read from the project directory (mvn runs from there). */
  public static final Path SITES = Path.of("stubs", "standin", "ixleza", "sites.json");

  private static final Pattern CONFIG_PATH = Pattern.compile("/(\\d+)/?config/?");
  private static final String[] MODIFICATION_KEYS = {
    "action", "name", "onAllEventNames", "onAllTargetData", "targetField", "targetData", "replaceField", "replaceData"
  };

  private final HttpServer server;
  private final Map<Long, JSONObject> sites = new HashMap<>();
  private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
  private final List<JSONObject> optIns = Collections.synchronizedList(new ArrayList<>());
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private final Set<String> phoneNumbers = Collections.synchronizedSet(new HashSet<>());

  private IxlezaServer() throws IOException, JSONException {
    JSONArray known = new JSONObject(Files.readString(SITES)).getJSONArray("sites");
    for (int i = 0; i < known.length(); i++) {
      JSONObject site = known.getJSONObject(i);
      sites.put(site.getLong("id"), site);
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
  }

  /** Starts a server and points the SDK at it (sets {@link #HOST_PROPERTY}). */
  public static IxlezaServer start() throws IOException, JSONException {
    IxlezaServer ixleza = new IxlezaServer();
    ixleza.server.start();
    System.setProperty(HOST_PROPERTY, ixleza.host());
    return ixleza;
  }

  public String host() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  /** Every event received by the collector, in arrival order. */
  public List<JSONObject> events() {
    synchronized (events) { return new ArrayList<>(events); }
  }

  /** Every opt-in body received, accepted or not. */
  public List<JSONObject> optIns() {
    synchronized (optIns) { return new ArrayList<>(optIns); }
  }

  /** "METHOD path" of every request, in arrival order. */
  public List<String> requests() {
    synchronized (requests) { return new ArrayList<>(requests); }
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    requests.add(method + " " + path);
    Matcher config = CONFIG_PATH.matcher(path);
    try {
      if (config.matches() && method.equals("GET")) verification(exchange, Long.parseLong(config.group(1)));
      else if (path.equals("/v2/track") && method.equals("POST")) track(exchange, body);
      else if (path.equals("/v1/optin") && method.equals("POST")) optIn(exchange, body);
      else reply(exchange, 404, error("no such endpoint: " + method + " " + path));
    } catch (JSONException | NumberFormatException e) {
      reply(exchange, 400, error(e.getMessage()));
    }
  }

  /** The SDK's verification response: name, environment, id, sdkEnabled, ttl_interval, eventModifications. */
  private void verification(HttpExchange exchange, long siteId) throws IOException, JSONException {
    JSONObject site = sites.get(siteId);
    if (site == null) {
      reply(exchange, 404, error("unknown site " + siteId));
      return;
    }
    JSONArray modifications = new JSONArray();
    JSONArray rules = site.optJSONArray("eventModifications");
    for (int i = 0; rules != null && i < rules.length(); i++) {
      JSONObject rule = rules.getJSONObject(i);
      JSONObject modification = new JSONObject();
      for (String key : MODIFICATION_KEYS) {
        if (rule.has(key)) modification.put(key, rule.get(key));
      }
      modifications.put(modification);
    }
    JSONObject response = new JSONObject()
        .put("name", site.getString("name"))
        .put("environment", site.getString("environment"))
        .put("id", siteId)
        .put("sdkEnabled", site.getBoolean("active"))
        .put("ttl_interval", site.getInt("ttlSeconds"))
        .put("eventModifications", modifications);
    reply(exchange, 200, response);
  }

  private void track(HttpExchange exchange, String body) throws IOException, JSONException {
    JSONArray batch = new JSONArray(body);
    List<JSONObject> received = new ArrayList<>();
    for (int i = 0; i < batch.length(); i++) {
      JSONObject event = batch.getJSONObject(i);
      // An event needs a name and its site id; a missing one throws and the batch is answered 400.
      event.getString("name");
      event.getJSONObject("properties").getString("websiteid");
      received.add(event);
    }
    events.addAll(received);
    reply(exchange, 200, new JSONObject().put("accepted", received.size()));
  }

  private void optIn(HttpExchange exchange, String body) throws IOException, JSONException {
    JSONObject optIn = new JSONObject(body);
    optIns.add(optIn);
    String phone = findPhone(optIn);
    String number = phone == null ? "" : phone.replaceAll("[^+0-9]", "");
    if (number.replace("+", "").isEmpty()) reply(exchange, 400, error("no phone number"));
    else if (phoneNumbers.add(number)) reply(exchange, 202, new JSONObject().put("phoneNumber", number));
    else reply(exchange, 409, error("already opted in: " + number));
  }

  private static String findPhone(Object value) {
    if (value instanceof String) {
      String text = ((String) value).trim();
      if (!text.startsWith("{")) return null;
      try {
        return findPhone(new JSONObject(text));
      } catch (JSONException e) {
        return null;
      }
    }
    if (!(value instanceof JSONObject)) return null;
    JSONObject json = (JSONObject) value;
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object child = json.opt(key);
      if (key.toLowerCase(Locale.ROOT).contains("phone") && (child instanceof String || child instanceof Number)) {
        return child.toString();
      }
      String found = findPhone(child);
      if (found != null) return found;
    }
    return null;
  }

  private static JSONObject error(String message) {
    try {
      return new JSONObject().put("error", String.valueOf(message));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
    byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
