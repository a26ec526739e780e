/*
 * Stand-in for the app's backend API: the geocoding web service GeocoderManager calls, over the
 * places data file. Not the real service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.Locale;

/**
 * "maps/api/geocode/json" in the shape of Google's geocoding service: ?address= finds the places
 * whose name or short address holds the text (case and accents ignored), ?latlng=lat,lng gives
 * the nearest place. Also the place look-ups and distances the other groups use.
 */
class GeocodeEndpoints {

    private static final double EARTH_RADIUS_METRES = 6371000;
    /** A point this close to an airport is at the airport. */
    private static final double AIRPORT_RADIUS_METRES = 3000;

    static void register(BackendServer server) {
        State state = server.state;

        // Unlike Google's geocoding service, which matches free text against its whole map data,
        // this handler only answers with places from the local places list, so text naming no
        // listed place gets ZERO_RESULTS.
        server.registerPublic("maps/api/geocode/json", input -> {
            JsonArray results = new JsonArray();
            String latlng = input.string("latlng");
            String address = input.string("address");
            JsonObject reply = new JsonObject();
            if (latlng != null && latlng.contains(",")) {
                String[] parts = latlng.split(",");
                try {
                    // Reverse geocoding here always yields exactly one result, the nearest listed
                    // place however far away it lies, while Google's service usually returns
                    // several results of different kinds for a point.
                    results.add(result(nearest(state, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()))));
                } catch (NumberFormatException e) {
                    reply.addProperty("status", "INVALID_REQUEST");
                }
            } else if (address != null && !address.trim().isEmpty()) {
                String wanted = plain(address);
                for (JsonElement e : state.places) {
                    JsonObject place = e.getAsJsonObject();
                    String name = plain(place.get("Name").getAsString());
                    if (name.contains(wanted) || wanted.contains(name) || plain(place.get("ShortAddress").getAsString()).contains(wanted)) {
                        results.add(result(place));
                    }
                }
            } else {
                reply.addProperty("status", "INVALID_REQUEST");
            }
            if (!reply.has("status")) {
                reply.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
            }
            reply.add("results", results);
            return reply;
        });
    }

    /**
     * Each result carries only formatted_address, geometry.location and place_id; Google's results
     * also hold address_components, types, and a location_type and viewport inside geometry.
     */
    private static JsonObject result(JsonObject place) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", place.get("Lat").getAsDouble());
        location.addProperty("lng", place.get("Lng").getAsDouble());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", place.get("Name").getAsString() + ", " + place.get("ShortAddress").getAsString());
        result.add("geometry", geometry);
        result.addProperty("place_id", place.get("PlaceId").getAsString());
        return result;
    }

    /**
     * A trip end: the place with this id, or else the point at lat/lng, named and addressed after
     * its nearest place (an airport only when within 3 km of it).
     */
    static JsonObject point(State state, String placeId, double lat, double lng, String what) {
        if (placeId != null && !placeId.isEmpty()) {
            for (JsonElement e : state.places) {
                if (e.getAsJsonObject().get("PlaceId").getAsString().equals(placeId)) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
            throw new BackendServer.Fault("The " + what + " place is unknown.");
        }
        if (lat == 0 && lng == 0) {
            throw new BackendServer.Fault("The " + what + " point is missing.");
        }
        JsonObject nearest = nearest(state, lat, lng);
        JsonObject point = nearest.deepCopy();
        point.remove("PlaceId");
        point.addProperty("Lat", lat);
        point.addProperty("Lng", lng);
        point.addProperty("IsAirport", nearest.get("IsAirport").getAsBoolean()
                && metres(lat, lng, nearest.get("Lat").getAsDouble(), nearest.get("Lng").getAsDouble()) <= AIRPORT_RADIUS_METRES);
        return point;
    }

    static JsonObject nearest(State state, double lat, double lng) {
        JsonObject best = null;
        double bestMetres = Double.MAX_VALUE;
        for (JsonElement e : state.places) {
            JsonObject place = e.getAsJsonObject();
            double m = metres(lat, lng, place.get("Lat").getAsDouble(), place.get("Lng").getAsDouble());
            if (m < bestMetres) {
                best = place;
                bestMetres = m;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
    }

    static double metres(JsonObject from, JsonObject to) {
        return metres(from.get("Lat").getAsDouble(), from.get("Lng").getAsDouble(), to.get("Lat").getAsDouble(), to.get("Lng").getAsDouble());
    }

    /** Lower case without accents, dotted/dotless i alike: "İstanbul" and "Gökçen" match "istanbul", "gokcen". */
    static String plain(String text) {
        String lower = text.trim().replace('\u0130', 'i').replace('\u0131', 'i').toLowerCase(Locale.ROOT);
        return Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
