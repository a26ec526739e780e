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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Data shared by all endpoint groups. Calls are served one at a time. */
public class State {

    /** The data folder, which also holds the files served as they are (campaign pictures). */
    public final Path dir;
    /** OAuth clients allowed to ask for a token: username -> password. */
    public final JsonObject clients;
    public final JsonArray customers;
    public final JsonObject settings;
    public final JsonArray faq;
    /** Places for geocoding and trip ends. */
    public final JsonArray places;
    /** Vehicle types with their prices, extras, road charges, free services. */
    public final JsonObject vehicles;
    /** "Campaigns" and "DiscountCodes", each with its discount rule. */
    public final JsonObject campaigns;
    /** Test cards of the card payment gateway. */
    public final JsonArray cards;
    public final JsonArray drivers;

    /** Last SMS code sent per phone (country code and number). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Facebook users the outside Facebook knows: access token -> {Id, Name, Surname, Email}. */
    public final Map<String, JsonObject> facebookUsers = new HashMap<>();
    public final Map<Integer, String> pushTokens = new HashMap<>();
    /** MasterPass tokens issued: token -> customer id. */
    public final Map<String, Integer> masterPassTokens = new HashMap<>();
    /** Saved passengers and invoice addresses per customer id, in the order they were added. */
    public final Map<Integer, List<JsonObject>> passengers = new HashMap<>();
    public final Map<Integer, List<JsonObject>> invoiceInfos = new HashMap<>();
    /** Trip plans given out, by BookingEndpoints.planKey. */
    public final Map<String, Plan> plans = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<Integer, Ride> rides = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private int lastId = 1000;
    private int nextDriver;

    private State(Path dir) {
        this.dir = dir;
        clients = read(dir.resolve("clients.json")).getAsJsonObject("Clients");
        customers = read(dir.resolve("customers.json")).getAsJsonArray("Customers");
        settings = read(dir.resolve("settings.json")).getAsJsonObject("Settings");
        faq = read(dir.resolve("faq.json")).getAsJsonArray("FaqList");
        places = read(dir.resolve("places.json")).getAsJsonArray("Places");
        vehicles = read(dir.resolve("vehicles.json"));
        campaigns = read(dir.resolve("campaigns.json"));
        cards = read(dir.resolve("cards.json")).getAsJsonArray("Cards");
        drivers = read(dir.resolve("drivers.json")).getAsJsonArray("Drivers");
    }

    /** A trip the server planned; an order must match one. */
    public static class Plan {
        public final JsonObject source;
        public final JsonObject dest;
        public final boolean roundTrip;
        public final Date departure;
        public final Date returnDeparture;
        /** The Vehicles of the reply, with their prices, extras and road charges. */
        public final JsonArray vehicles;

        Plan(JsonObject source, JsonObject dest, boolean roundTrip, Date departure, Date returnDeparture, JsonArray vehicles) {
            this.source = source;
            this.dest = dest;
            this.roundTrip = roundTrip;
            this.departure = departure;
            this.returnDeparture = returnDeparture;
            this.vehicles = vehicles;
        }
    }

    /** An order. OrderStatus: 0 waiting for payment, 1 paid, 2 payment failed. */
    public static class Order {
        public final String orderId;
        public final int customerId;
        public final int paymentType;
        public int orderStatus;
        /** 0 pending, 1 failed (with threeDError), 2 succeeded. */
        public int threeDStatus;
        public String threeDError;
        String threeDPassword;
        public String purchaseToken;
        public final List<Ride> rides = new ArrayList<>();

        Order(String orderId, int customerId, int paymentType) {
            this.orderId = orderId;
            this.customerId = customerId;
            this.paymentType = paymentType;
        }
    }

    /** One leg of an order, a reservation of the customer. Leg: 0 waiting for its driver, 1 driver on the
     *  way to the pick-up, 2 on the way to the destination, 3 completed. */
    public static class Ride {
        public final int reservationId;
        public final Order order;
        public final JsonObject source;
        public final JsonObject dest;
        public final Date departure;
        public final double price;
        public final String vehicleModel;
        public JsonObject driver;
        public double carLat;
        public double carLng;
        public int leg;
        double legLength;
        public boolean canceled;
        public int rate;
        public String comment;

        Ride(int reservationId, Order order, JsonObject source, JsonObject dest, Date departure, double price, String vehicleModel) {
            this.reservationId = reservationId;
            this.order = order;
            this.source = source;
            this.dest = dest;
            this.departure = departure;
            this.price = price;
            this.vehicleModel = vehicleModel;
        }
    }

    /** A new id for a customer's stored item, order or reservation. */
    public int nextId() {
        return ++lastId;
    }

    /** The driver the back office sends next: each in turn. */
    public JsonObject nextDriver() {
        return drivers.get(nextDriver++ % drivers.size()).getAsJsonObject();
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

    /** The customer with this phone, or null. Only digits count, and a leading 0 of the number is dropped. */
    public JsonObject customerByPhone(String phoneCountryCode, String phone) {
        String wanted = digits(phoneCountryCode) + nationalNumber(phone);
        for (JsonElement e : customers) {
            JsonObject customer = e.getAsJsonObject();
            if (wanted.equals(digits(customer.get("PhoneCountryCode").getAsString()) + nationalNumber(customer.get("Phone").getAsString()))) {
                return customer;
            }
        }
        return null;
    }

    /** The customer whose field (e.g. EmailAddress, InvitationCode, FacebookId) is this value, ignoring case, or null. */
    public JsonObject customerBy(String field, String value) {
        for (JsonElement e : customers) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (value != null && v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A customer as the app sees it: everything but the password and the Facebook id. */
    public static JsonObject profile(JsonObject customer) {
        JsonObject profile = customer.deepCopy();
        profile.remove("Password");
        profile.remove("FacebookId");
        return profile;
    }

    /** A string member, or null when missing or null. */
    public static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String nationalNumber(String phone) {
        return digits(phone).replaceFirst("^0+", "");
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
