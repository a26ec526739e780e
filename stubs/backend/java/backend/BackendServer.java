/*
 * Stand-in for the app's backend API (the server behind ServiceMethod's paths), for tests and
 * local runs. Not the real service.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes on the path only, whatever the HTTP method. Inputs are the query string plus the body
 * (JSON when it starts with '{', else form-urlencoded; Content-Type is ignored). Every reply is
 * HTTP 200 with a JSON object; a business error is {"IsError":true,"Message":"..."}. Every path
 * but the public ones needs "Authorization: bearer <token>" with a token issued by TOKEN.
 * Endpoint groups register themselves in their own files.
 */
public class BackendServer {

    /** Answers one call; throws Fault for a business error. */
    public interface Handler {
        Object handle(Input input);
    }

    /** A business error, sent back as IsError with its message. */
    public static class Fault extends RuntimeException {
        public Fault(String message) {
            super(message);
        }
    }

    /** The inputs of one call, all merged into one JSON object (form and query values as strings). */
    public static class Input {
        public final JsonObject params;

        Input(JsonObject params) {
            this.params = params;
        }

        public String string(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public int integer(String name) {
            String s = string(name);
            if (s == null || s.isEmpty()) {
                throw new Fault(name + " is required.");
            }
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new Fault(name + " is not a number.");
            }
        }
    }

    private static final Gson GSON = new Gson();

    public final State state;
    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> isPublic = new HashMap<>();

    private BackendServer(HttpServer server, State state) {
        this.server = server;
        this.state = state;
        server.createContext("/", this::serve);
        AccountEndpoints.register(this);
        ContentEndpoints.register(this);
    }

    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer backend = new BackendServer(http, State.load(Paths.get(System.getProperty("torlezo.backend.data", "stubs/backend/data"))));
            http.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A path that needs the bearer token; path without the leading slash, as in ServiceMethod. */
    public void register(String path, Handler handler) {
        handlers.put("/" + path, handler);
        isPublic.put("/" + path, false);
    }

    /** A path open without a token. */
    public void registerPublic(String path, Handler handler) {
        handlers.put("/" + path, handler);
        isPublic.put("/" + path, true);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = handlers.get(path);
            if (handler == null) {
                throw new Fault("Unknown service: " + path);
            }
            if (!isPublic.get(path) && !state.isToken(bearer(exchange.getRequestHeaders().getFirst("Authorization")))) {
                throw new Fault("Authorization has been denied for this request.");
            }
            JsonObject params = new JsonObject();
            addForm(params, exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } else {
                addForm(params, body);
            }
            Object result = handler.handle(new Input(params));
            reply = result == null ? new JsonObject() : GSON.toJsonTree(result).getAsJsonObject();
            if (!reply.has("IsError")) {
                reply.addProperty("IsError", false);
            }
        } catch (Fault fault) {
            reply = new JsonObject();
            reply.addProperty("IsError", true);
            reply.addProperty("Message", fault.getMessage());
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("IsError", true);
            reply.addProperty("Message", "");
            e.printStackTrace();
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String bearer(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "bearer ", 0, 7)) {
            return null;
        }
        return authorization.substring(7).trim();
    }

    private static void addForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.addProperty(key, value);
        }
    }
}
