// Stand-in for the Datarino server (not to be had): one endpoint for each call the SDK makes,
// on loopback, answering from what it was sent and holds. Start by hand: main(port).
package datarino;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each /apps/{appId}/{action} request through the synchronized handle, which shares two
 * per-app maps with privacyRequests. A privacy POST needs an option field and is appended to that
 * app's list, and the option GDPRForget also drops the app's held event batches. An events POST
 * appends a batch and returns the count held. A config GET returns the last option and that count,
 * or 404 before any privacy request.
 */
public class DatarinoServer {
    private final HttpServer server;
    /** Per app id: the privacy requests received, in order, and the event batches published. */
    private final Map<String, List<JsonObject>> privacy = new HashMap<>();
    private final Map<String, List<JsonObject>> events = new HashMap<>();

    public DatarinoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        DatarinoServer server = new DatarinoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("Datarino stand-in on http://127.0.0.1:" + server.port());
    }

    public DatarinoServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<JsonObject> privacyRequests(String appId) {
        return new ArrayList<>(privacy.getOrDefault(appId, new ArrayList<>()));
    }

    /** /apps/{appId}/privacy (POST), /apps/{appId}/events (POST), /apps/{appId}/config (GET). */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        if (path.length != 4) {
            answer(exchange, 404, null);
        } else if (path[3].equals("privacy") && method.equals("POST")) {
            JsonObject request = read(exchange);
            if (!request.has("option")) {
                answer(exchange, 400, null);
                return;
            }
            privacy.computeIfAbsent(path[2], k -> new ArrayList<>()).add(request);
            if (request.get("option").getAsString().equals("GDPRForget")) {
                events.remove(path[2]);
            }
            answer(exchange, 200, request);
        } else if (path[3].equals("events") && method.equals("POST")) {
            List<JsonObject> held = events.computeIfAbsent(path[2], k -> new ArrayList<>());
            held.add(read(exchange));
            JsonObject answer = new JsonObject();
            answer.addProperty("batchesHeld", held.size());
            answer(exchange, 200, answer);
        } else if (path[3].equals("config") && method.equals("GET")) {
            List<JsonObject> requests = privacy.get(path[2]);
            if (requests == null) {
                answer(exchange, 404, null);
                return;
            }
            JsonObject config = new JsonObject();
            config.addProperty("appId", path[2]);
            config.add("privacyOption", requests.get(requests.size() - 1).get("option"));
            config.addProperty("eventBatchesHeld", events.getOrDefault(path[2], new ArrayList<>()).size());
            answer(exchange, 200, config);
        } else {
            answer(exchange, 404, null);
        }
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] body = json == null ? new byte[0] : new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
