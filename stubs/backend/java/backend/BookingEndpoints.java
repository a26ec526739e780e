/*
 * Stand-in for the app's backend API: routes and trip plans. Not the real service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * RESERVATION_ROUTE (straight-line distance, a duration at the average speed, and the straight
 * path as a Google encoded polyline) and RESERVATION_PLAN (the trip, and each vehicle type with
 * its price, campaigns, paid extras and road charges). Plans are kept so orders can be checked
 * against them.
 */
class BookingEndpoints {

    private static final int POLYLINE_STEPS = 4;

    static void register(BackendServer server) {
        State state = server.state;

        server.servePictures(state.vehicles.getAsJsonArray("VehicleTypes"), "ImageMobileUrl");
        server.servePictures(state.vehicles.getAsJsonArray("ExtraServices"), "IconUrl");
        server.servePictures(state.vehicles.getAsJsonArray("RoadCharges"), "IconUrl");

        server.register("api/reservation/route", input -> {
            JsonObject source = GeocodeEndpoints.point(state, input.string("SourcePlaceId"),
                    coordinate(input.object("Source"), "latitude"), coordinate(input.object("Source"), "longitude"), "pick-up");
            JsonObject dest = GeocodeEndpoints.point(state, input.string("DestPlaceId"),
                    coordinate(input.object("Dest"), "latitude"), coordinate(input.object("Dest"), "longitude"), "destination");
            double metres = GeocodeEndpoints.metres(source, dest);
            JsonObject reply = new JsonObject();
            reply.addProperty("Distance", Math.round(metres));
            reply.addProperty("Duration", Math.round(metres / (state.vehicles.get("AverageSpeedKmh").getAsDouble() / 3.6)));
            reply.addProperty("Polyline", polyline(source, dest));
            return reply;
        });

        server.register("api/reservation/plan", input -> {
            JsonObject source = GeocodeEndpoints.point(state, input.string("SourcePlaceId"), input.number("SourceLat"), input.number("SourceLong"), "pick-up");
            JsonObject dest = GeocodeEndpoints.point(state, input.string("DestPlaceId"), input.number("DestLat"), input.number("DestLong"), "destination");
            boolean roundTrip = input.bool("IsRoundTrip");
            Date departure = input.date("DepartureTime");
            Date returnDeparture = roundTrip ? input.date("ReturnDepartureTime") : null;
            if (departure == null || (roundTrip && returnDeparture == null)) {
                throw new BackendServer.Fault("The departure time is missing.");
            }
            if (departure.before(new Date())) {
                throw new BackendServer.Fault("The departure time has passed.");
            }
            if (roundTrip && returnDeparture.before(departure)) {
                throw new BackendServer.Fault("The return must be after the departure.");
            }
            double km = GeocodeEndpoints.metres(source, dest) / 1000;
            int times = roundTrip ? 2 : 1;

            JsonObject tripPlan = new JsonObject();
            tripPlan.addProperty("SourcePlace", source.get("Name").getAsString());
            tripPlan.addProperty("SourceShortAddress", source.get("ShortAddress").getAsString());
            tripPlan.addProperty("SourceLocationType", source.get("IsAirport").getAsBoolean() ? 0 : 1);
            tripPlan.addProperty("DestPlace", dest.get("Name").getAsString());
            tripPlan.addProperty("DestShortAddress", dest.get("ShortAddress").getAsString());
            tripPlan.addProperty("DestLocationType", dest.get("IsAirport").getAsBoolean() ? 0 : 1);
            tripPlan.addProperty("IsRoundTrip", roundTrip);
            tripPlan.addProperty("DepartureTime", iso(departure));
            tripPlan.addProperty("DateTime", display(departure));
            if (roundTrip) {
                tripPlan.addProperty("ReturnDepartureTime", iso(returnDeparture));
                tripPlan.addProperty("ReturnDateTime", display(returnDeparture));
            }

            JsonArray roadCharges = null;
            if (!source.get("Side").getAsString().equals(dest.get("Side").getAsString())) {
                roadCharges = new JsonArray();
                for (JsonElement e : state.vehicles.getAsJsonArray("RoadCharges")) {
                    JsonObject charge = e.getAsJsonObject().deepCopy();
                    charge.addProperty("Price", charge.get("Price").getAsDouble() * times);
                    roadCharges.add(charge);
                }
            }
            JsonArray paidServices = new JsonArray();
            for (JsonElement e : state.vehicles.getAsJsonArray("ExtraServices")) {
                JsonObject service = e.getAsJsonObject().deepCopy();
                if (!service.remove("AirportOnly").getAsBoolean() || source.get("IsAirport").getAsBoolean()) {
                    paidServices.add(service);
                }
            }
            JsonArray vehicles = new JsonArray();
            for (JsonElement e : state.vehicles.getAsJsonArray("VehicleTypes")) {
                JsonObject type = e.getAsJsonObject();
                double oneWay = Math.round(type.get("BasePrice").getAsDouble() + type.get("PricePerKm").getAsDouble() * km);
                JsonObject vehicle = new JsonObject();
                for (String field : new String[] {"VehicleTypeId", "VehicleTypeName", "VehicleModel", "PassengerCount", "BaggageCount", "ImageMobileUrl"}) {
                    vehicle.add(field, type.get(field));
                }
                vehicle.addProperty("VehiclePrice", oneWay * times);
                vehicle.add("Campaigns", CampaignEndpoints.offers(state, type.get("VehicleTypeId").getAsInt(), oneWay, roundTrip, departure));
                if (roadCharges != null) {
                    vehicle.add("RoadCharges", roadCharges);
                }
                vehicle.add("PaidServices", paidServices);
                vehicles.add(vehicle);
            }
            state.plans.put(planKey(source.get("Name").getAsString(), dest.get("Name").getAsString(), roundTrip, departure, returnDeparture),
                    new State.Plan(source, dest, roundTrip, departure, returnDeparture, vehicles));

            JsonObject reply = new JsonObject();
            reply.add("TripPlan", tripPlan);
            reply.add("Vehicles", vehicles);
            reply.add("FreeExtraServices", state.vehicles.getAsJsonArray("FreeExtraServices").deepCopy());
            return reply;
        });
    }

    /** The plan this TripPlan (as the app sends it back) came from, or null. */
    static State.Plan plan(State state, JsonObject tripPlan) {
        if (tripPlan == null) {
            return null;
        }
        return state.plans.get(planKey(State.text(tripPlan, "SourcePlace"), State.text(tripPlan, "DestPlace"),
                tripPlan.has("IsRoundTrip") && tripPlan.get("IsRoundTrip").getAsBoolean(),
                BackendServer.parseDate("DepartureTime", State.text(tripPlan, "DepartureTime")),
                BackendServer.parseDate("ReturnDepartureTime", State.text(tripPlan, "ReturnDepartureTime"))));
    }

    private static String planKey(String source, String dest, boolean roundTrip, Date departure, Date returnDeparture) {
        return source + "|" + dest + "|" + roundTrip + "|" + (departure == null ? "" : departure.getTime())
                + "|" + (returnDeparture == null ? "" : returnDeparture.getTime());
    }

    /** A Date field as the app reads it: ISO-8601 with the zone. */
    static String iso(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date);
    }

    /** A date shown as text. */
    static String display(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(date);
    }

    private static double coordinate(JsonObject latLng, String name) {
        return latLng == null || !latLng.has(name) ? 0 : latLng.get(name).getAsDouble();
    }

    /** The straight path from source to dest in a few points, in Google's encoded polyline format. */
    private static String polyline(JsonObject source, JsonObject dest) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i <= POLYLINE_STEPS; i++) {
            double f = (double) i / POLYLINE_STEPS;
            long lat = Math.round((source.get("Lat").getAsDouble() + f * (dest.get("Lat").getAsDouble() - source.get("Lat").getAsDouble())) * 1e5);
            long lng = Math.round((source.get("Lng").getAsDouble() + f * (dest.get("Lng").getAsDouble() - source.get("Lng").getAsDouble())) * 1e5);
            encode(lat - lastLat, encoded);
            encode(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encode(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
