/*
 * Stand-in for the store's back-end server, which can't be had here: a small real HTTP server
 * whose state lives in memory, seeded from stubs/server/seed.json. Every answer is computed from
 * that state and the request. Start it with: java ... server.BackendServer PORT
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /** One route's work: the answer to send as JSON, or an HttpError thrown. */
    public interface Handler {
        Object handle(Call call);
    }

    /** An error answer with its status code; the message goes out as {"message": ...}. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A request: its body, query and the user its token belongs to. */
    public class Call {
        public final JsonObject body;
        public final Map<String, String> query = new HashMap<>();
        final String token;

        Call(HttpExchange exchange) throws IOException {
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            }
        }

        /** The signed-in user of this request's token; 401 without a valid one. */
        public JsonObject user() {
            String name = token == null ? null : tokens.get(token);
            if (name == null) {
                throw new HttpError(401, "Session expired, please sign in again");
            }
            return find(state.getAsJsonArray("users"), "username", name);
        }

        public String param(String name) {
            String value = query.get(name);
            if (value == null && body.has(name)) {
                value = body.get(name).getAsString();
            }
            return value;
        }
    }

    private static final Gson GSON = new Gson();

    final JsonObject state;
    final Map<String, String> tokens = new HashMap<>();
    /** What each token was issued with: its refresh token and expiry. */
    final Map<String, JsonObject> issued = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Each seeded order is dated its minutes from now, so the started stand-in has current orders.
        for (JsonElement order : state.getAsJsonArray("orders")) {
            long minutes = order.getAsJsonObject().remove("minutesFromStart").getAsLong();
            order.getAsJsonObject().addProperty("orderDate",
                    LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        AccountRoutes.register(this);
        TableRoutes.register(this);
        DeliveryRoutes.register(this);
        SaleStatusRoutes.register(this);
        SalesRoutes.register(this);
        MenuRoutes.register(this);
        StockRoutes.register(this);
        OrderRoutes.register(this);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]));
        backend.start();
        System.out.println("Back-end stand-in on http://127.0.0.1:" + backend.getPort());
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Signs the user in: a fresh token that later requests carry, with a refresh token and expiry. */
    public String issueToken(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        JsonObject grant = new JsonObject();
        grant.addProperty("refreshToken", UUID.randomUUID().toString());
        grant.addProperty("expiry", System.currentTimeMillis() + 8 * 3600 * 1000L);
        issued.put(token, grant);
        return token;
    }

    /** The whole in-memory state, for a test to read what the app changed. */
    public JsonObject getState() {
        return state;
    }

    /** The first object of the array whose field has the value, or null. */
    public static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Handler handler = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            if (handler == null) {
                throw new HttpError(404, "Not found");
            }
            answer = handler.handle(new Call(exchange));
        } catch (RuntimeException error) {
            status = error instanceof HttpError ? ((HttpError) error).status : 400;
            JsonObject message = new JsonObject();
            message.addProperty("message", String.valueOf(error.getMessage()));
            answer = message;
        }
        byte[] bytes = GSON.toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
