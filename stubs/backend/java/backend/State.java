/*
 * Stand-in for the app's backend API: its in-memory data, seeded from stubs/backend/data.
 * Not the real service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Data shared by all endpoint groups. Calls are served one at a time. */
public class State {

    /** OAuth clients allowed to ask for a token: username -> password. */
    public final JsonObject clients;
    public final JsonArray customers;
    public final JsonObject settings;
    public final JsonArray faq;
    private final Set<String> tokens = new HashSet<>();

    private State(Path dir) {
        clients = read(dir.resolve("clients.json")).getAsJsonObject("Clients");
        customers = read(dir.resolve("customers.json")).getAsJsonArray("Customers");
        settings = read(dir.resolve("settings.json")).getAsJsonObject("Settings");
        faq = read(dir.resolve("faq.json")).getAsJsonArray("FaqList");
    }

    static State load(Path dir) {
        return new State(dir);
    }

    public String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    public boolean isToken(String token) {
        return token != null && tokens.contains(token);
    }

    /** The stored customer with this id, or null. */
    public JsonObject customer(int customerId) {
        for (JsonElement e : customers) {
            if (e.getAsJsonObject().get("CustomerId").getAsInt() == customerId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A customer as the app sees it: everything but the password. */
    public static JsonObject profile(JsonObject customer) {
        JsonObject profile = customer.deepCopy();
        profile.remove("Password");
        return profile;
    }

    /** A data file: a JSON object whose "_comment" says what it stands for. */
    private static JsonObject read(Path file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
