// Stand-in for the support SDK's backend (it can't be had here): features, crash reports and
// first-seen times, in one local HTTP server.
package standin.instabug;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves on 127.0.0.1 at a free port, under /api/sdk/v3, for a request holding an IBG-APP-TOKEN
 * header (401 without one):
 * GET /features: the features set by {@link #setFeatures} ({} until then);
 * POST /crashes: a crash report (a JSON object), kept and answered {"id": "&lt;n&gt;"}; while
 * {@link #rateLimit} is set, 429 with {"period": seconds};
 * POST /fatal_hangs: a fatal hang report (a JSON object), kept;
 * POST /feature_reqs: a feature request (a JSON object), kept and answered {"id": n} when it has a
 * title, else refused with 422;
 * GET /feature_reqs?sort_by_top_voted=&amp;my_posts=: {"feature_requests": [{title, description, status
 * (a status name), color_code, likes_count, updated_at}]}, most liked or most recently updated first:
 * those POSTed (the poster's own, status "Open", no likes; this stand-in serves one user) and, unless
 * my_posts is true, those given by {@link #addFeatureRequest};
 * POST /anrs: an ANR report (a JSON object), kept and answered {"id": "anr-&lt;n&gt;"};
 * GET /first_seen: {"first_seen": seconds} of the first request seen with the same app-version
 * header (400 without one);
 * PUT /migrate_uuid: a user's move from "old_uuid" to "new_uuid" (with "name" and "email"), kept and
 * answered {"uuid": new_uuid}; 400 without both uuids.
 */
public final class InstabugServer implements AutoCloseable {
  /** The system property the SDK reads for its base URL. */
  public static final String BASE_URL_PROPERTY = "instabug.baseUrl";
  private static final String ROOT = "/api/sdk/v3";

  private final HttpServer server;
  private final List<JSONObject> crashes = Collections.synchronizedList(new ArrayList<>());
  private final List<JSONObject> hangs = Collections.synchronizedList(new ArrayList<>());
  private final List<JSONObject> featureRequests = Collections.synchronizedList(new ArrayList<>());
  private final List<JSONObject> ownFeatures = Collections.synchronizedList(new ArrayList<>());
  private final List<JSONObject> othersFeatures = Collections.synchronizedList(new ArrayList<>());
  private final List<JSONObject> anrs = Collections.synchronizedList(new ArrayList<>());
  private final List<JSONObject> uuidMigrations = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, Long> firstSeen = new HashMap<>();
  private volatile String features = "{}";
  private volatile int rateLimitPeriod;

  private InstabugServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext(ROOT, this::handle);
    server.start();
  }

  /** Starts a server and points the SDK at it. */
  public static InstabugServer start() throws IOException {
    InstabugServer s = new InstabugServer();
    System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:" + s.server.getAddress().getPort() + ROOT);
    return s;
  }

  public void setFeatures(JSONObject features) {
    this.features = features.toString();
  }

  /** Adds another user's feature request to the listed ones, as GET /feature_reqs answers it. */
  public void addFeatureRequest(JSONObject feature) {
    othersFeatures.add(feature);
  }

  /** Refuses crash reports for the given period (seconds); 0 accepts them again. */
  public void rateLimit(int periodSeconds) {
    rateLimitPeriod = periodSeconds;
  }

  /** The crash reports received, in order. */
  public List<JSONObject> crashes() {
    synchronized (crashes) {
      return new ArrayList<>(crashes);
    }
  }

  /** The fatal hang reports received, in order. */
  public List<JSONObject> hangs() {
    synchronized (hangs) {
      return new ArrayList<>(hangs);
    }
  }

  /** The feature requests received, in order. */
  public List<JSONObject> featureRequests() {
    synchronized (featureRequests) {
      return new ArrayList<>(featureRequests);
    }
  }

  /** The ANR reports received, in order. */
  public List<JSONObject> anrs() {
    synchronized (anrs) {
      return new ArrayList<>(anrs);
    }
  }

  /** The uuid migrations received, in order. */
  public List<JSONObject> uuidMigrations() {
    synchronized (uuidMigrations) {
      return new ArrayList<>(uuidMigrations);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath().substring(ROOT.length());
      String method = exchange.getRequestMethod();
      String token = exchange.getRequestHeaders().getFirst("IBG-APP-TOKEN");
      if (token == null || token.isEmpty()) {
        reply(exchange, 401, "{\"error\":\"missing app token\"}");
      } else if (path.equals("/features") && method.equals("GET")) {
        reply(exchange, 200, features);
      } else if (path.equals("/crashes") && method.equals("POST")) {
        crash(exchange);
      } else if (path.equals("/fatal_hangs") && method.equals("POST")) {
        hangs.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        reply(exchange, 200, "{}");
      } else if (path.equals("/feature_reqs") && method.equals("POST")) {
        featureRequest(exchange);
      } else if (path.equals("/feature_reqs") && method.equals("GET")) {
        featureRequestList(exchange);
      } else if (path.equals("/anrs") && method.equals("POST")) {
        int id;
        synchronized (anrs) {
          anrs.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
          id = anrs.size();
        }
        reply(exchange, 200, new JSONObject().put("id", "anr-" + id).toString());
      } else if (path.equals("/migrate_uuid") && method.equals("PUT")) {
        migrateUuid(exchange);
      } else if (path.equals("/first_seen") && method.equals("GET")) {
        firstSeen(exchange);
      } else {
        reply(exchange, 404, "{}");
      }
    } catch (JSONException e) {
      reply(exchange, 400, "{\"error\":\"bad json\"}");
    }
  }

  private void crash(HttpExchange exchange) throws IOException, JSONException {
    JSONObject crash = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    if (rateLimitPeriod > 0) {
      reply(exchange, 429, new JSONObject().put("period", rateLimitPeriod).toString());
      return;
    }
    int id;
    synchronized (crashes) {
      crashes.add(crash);
      id = crashes.size();
    }
    reply(exchange, 200, new JSONObject().put("id", String.valueOf(id)).toString());
  }

  private void featureRequest(HttpExchange exchange) throws IOException, JSONException {
    JSONObject feature = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    if (feature.optString("title").trim().isEmpty()) {
      reply(exchange, 422, "{\"error\":\"title is required\"}");
      return;
    }
    int id;
    synchronized (featureRequests) {
      featureRequests.add(feature);
      id = featureRequests.size();
    }
    ownFeatures.add(new JSONObject().put("title", feature.getString("title"))
        .put("description", feature.optString("description")).put("status", "Open")
        .put("likes_count", 0).put("updated_at", System.currentTimeMillis() / 1000));
    reply(exchange, 200, new JSONObject().put("id", id).toString());
  }

  private void featureRequestList(HttpExchange exchange) throws IOException, JSONException {
    String query = "&" + exchange.getRequestURI().getQuery() + "&";
    List<JSONObject> listed = new ArrayList<>(ownFeatures);
    if (!query.contains("&my_posts=true&")) listed.addAll(othersFeatures);
    String key = query.contains("&sort_by_top_voted=true&") ? "likes_count" : "updated_at";
    listed.sort(Comparator.comparingLong((JSONObject f) -> f.optLong(key)).reversed());
    reply(exchange, 200, new JSONObject().put("feature_requests", new JSONArray(listed)).toString());
  }

  private void migrateUuid(HttpExchange exchange) throws IOException, JSONException {
    JSONObject migration = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    if (migration.optString("old_uuid").isEmpty() || migration.optString("new_uuid").isEmpty()) {
      reply(exchange, 400, "{\"error\":\"old_uuid and new_uuid are required\"}");
      return;
    }
    uuidMigrations.add(migration);
    reply(exchange, 200, new JSONObject().put("uuid", migration.getString("new_uuid")).toString());
  }

  private void firstSeen(HttpExchange exchange) throws IOException, JSONException {
    String version = exchange.getRequestHeaders().getFirst("app-version");
    if (version == null) {
      reply(exchange, 400, "{\"error\":\"missing app-version\"}");
      return;
    }
    long seen;
    synchronized (firstSeen) {
      seen = firstSeen.computeIfAbsent(version, v -> System.currentTimeMillis() / 1000);
    }
    reply(exchange, 200, new JSONObject().put("first_seen", seen).toString());
  }

  private static void reply(HttpExchange exchange, int code, String body) throws IOException {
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
    System.clearProperty(BASE_URL_PROPERTY);
  }
}
