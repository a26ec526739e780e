/*
 * Stand-in for the app's backend API (the server behind ServiceMethod's paths), for tests and
 * local runs. Not the real service.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Routes on the path only, whatever the HTTP method. Inputs are the query string plus the body
 * (JSON when it starts with '{', else form-urlencoded; Content-Type is ignored). Every reply is
 * HTTP 200 with a JSON object; a business error is {"IsError":true,"Message":"..."}. Every path
 * but the public ones needs "Authorization: bearer <token>" with a token issued by TOKEN.
 * Endpoint groups register themselves in their own files. The public methods lastSmsCode,
 * registerFacebookUser, startRide, advanceRide, completeRide and reservation stand for the outside
 * world (the SMS gateway, Facebook, the back office) and let tests look into the state.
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

    /** A web page, a redirect or a PNG picture, answered instead of JSON (the bank's 3-D Secure pages, campaign pictures). */
    public static class Page {
        final String html;
        final String location;
        final byte[] png;

        private Page(String html, String location) {
            this(html, location, null);
        }

        private Page(String html, String location, byte[] png) {
            this.html = html;
            this.location = location;
            this.png = png;
        }

        public static Page png(byte[] png) {
            return new Page(null, null, png);
        }

        public static Page html(String html) {
            return new Page(html, null);
        }

        public static Page redirect(String location) {
            return new Page(null, location);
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

        /** An int that may be missing (then 0). */
        public int optInt(String name) {
            String s = string(name);
            return s == null || s.isEmpty() ? 0 : integer(name);
        }

        public double number(String name) {
            String s = string(name);
            try {
                return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw new Fault(name + " is not a number.");
            }
        }

        public boolean bool(String name) {
            return Boolean.parseBoolean(string(name));
        }

        /** A nested object, or null. */
        public JsonObject object(String name) {
            JsonElement e = params.get(name);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        /** A list, empty when missing. */
        public JsonArray array(String name) {
            JsonElement e = params.get(name);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        /** A date, or null when missing. */
        public Date date(String name) {
            return parseDate(name, string(name));
        }
    }

    /**
     * A date as the app's Gson writes it ("May 1, 2025, 4:00:00 PM": comma after the year and
     * U+202F before PM depend on the JDK), in this JVM's time zone; or ISO-8601 with a zone.
     */
    public static Date parseDate(String name, String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String usual = text.replace('\u202F', ' ').replace('\u00A0', ' ').replace(",", "");
        try {
            return new SimpleDateFormat("MMM d yyyy h:mm:ss a", Locale.US).parse(usual);
        } catch (ParseException e) {
            try {
                return Date.from(OffsetDateTime.parse(text).toInstant());
            } catch (DateTimeParseException e2) {
                throw new Fault(name + " is not a date.");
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
        GeocodeEndpoints.register(this);
        BookingEndpoints.register(this);
        CampaignEndpoints.register(this);
        PassengerEndpoints.register(this);
        OrderEndpoints.register(this);
        ReservationEndpoints.register(this);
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

    /** The last SMS code "sent" to this phone (country code and number, digits only), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(State.digits(phone));
        }
    }

    /** Facebook, which is outside, knows this user by this access token. */
    public void registerFacebookUser(String accessToken, String facebookUserId, String name, String surname, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("Id", facebookUserId);
        user.addProperty("Name", name);
        user.addProperty("Surname", surname);
        user.addProperty("Email", email);
        synchronized (state) {
            state.facebookUsers.put(accessToken, user);
        }
    }

    /** The back office starts a reservation's ride: a driver is assigned and sets off to the pick-up. */
    public void startRide(int reservationId) {
        synchronized (state) {
            ReservationEndpoints.start(state, ride(reservationId));
        }
    }

    /** The started ride's car moves one step (as on each GET_VEHICLE_LOCATION). */
    public void advanceRide(int reservationId) {
        synchronized (state) {
            ReservationEndpoints.advance(ride(reservationId));
        }
    }

    /** The ride ends at its destination. */
    public void completeRide(int reservationId) {
        synchronized (state) {
            ReservationEndpoints.complete(ride(reservationId));
        }
    }

    /** A reservation with its driver, car position, cancellation and rating; null when unknown. */
    public State.Ride reservation(int reservationId) {
        synchronized (state) {
            return state.rides.get(reservationId);
        }
    }

    private State.Ride ride(int reservationId) {
        State.Ride ride = state.rides.get(reservationId);
        if (ride == null) {
            throw new IllegalArgumentException("No reservation " + reservationId);
        }
        return ride;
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

    /**
     * Each entry's field names a picture file of the data folder (or is empty): the file is served
     * at that path, and the entry gives its full address.
     */
    void servePictures(JsonArray entries, String field) {
        for (JsonElement e : entries) {
            String file = e.getAsJsonObject().get(field).getAsString();
            if (!file.isEmpty()) {
                byte[] png;
                try {
                    png = Files.readAllBytes(state.dir.resolve(file));
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
                registerPublic(file, input -> Page.png(png));
                e.getAsJsonObject().addProperty(field, baseUrl() + file);
            }
        }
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
            Object result;
            synchronized (state) {
                result = handler.handle(new Input(params));
            }
            if (result instanceof Page) {
                sendPage(exchange, (Page) result);
                return;
            }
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

    private static void sendPage(HttpExchange exchange, Page page) throws IOException {
        byte[] bytes = page.png != null ? page.png : page.html == null ? new byte[0] : page.html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page.png != null ? "image/png" : "text/html; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        if (page.location != null) {
            exchange.getResponseHeaders().set("Location", page.location);
        }
        exchange.sendResponseHeaders(page.location != null ? 302 : 200, bytes.length == 0 ? -1 : bytes.length);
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
