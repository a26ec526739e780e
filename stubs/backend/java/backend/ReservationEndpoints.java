/*
 * Stand-in for the app's backend API: the customer's reservations and their rides. Not the real
 * service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * RESERVATION_LIST (the legs of the customer's paid orders, active ones first), CANCEL_ORDER,
 * GET_VEHICLE_LOCATION (each call moves a started ride's car one step: to the pick-up, then to
 * the destination, where the ride is completed) and RATE_RESERVATION. The back office's part,
 * starting a ride with a driver, is done through BackendServer.startRide.
 */
class ReservationEndpoints {

    private static final int STEPS_PER_LEG = 10;
    private static final double MIN_STEP_METRES = 500;

    static void register(BackendServer server) {
        State state = server.state;

        server.register("api/reservation/list", input -> {
            int customerId = AccountEndpoints.customer(state, input).get("CustomerId").getAsInt();
            List<State.Ride> rides = new ArrayList<>();
            for (State.Ride ride : state.rides.values()) {
                if (ride.order.customerId == customerId && ride.order.orderStatus == 1 && !ride.canceled) {
                    rides.add(ride);
                }
            }
            rides.sort(Comparator.comparing((State.Ride ride) -> ride.leg == 3)
                    .thenComparing(ride -> ride.leg == 3 ? -ride.departure.getTime() : ride.departure.getTime()));
            JsonArray reservations = new JsonArray();
            for (State.Ride ride : rides) {
                reservations.add(reservation(ride));
            }
            JsonObject reply = new JsonObject();
            reply.add("Reservations", reservations);
            return reply;
        });

        server.register("api/order/cancel", input -> {
            State.Ride ride = ride(state, input);
            if (ride.canceled) {
                throw new BackendServer.Fault("This reservation is already canceled.");
            }
            if (ride.leg == 3) {
                throw new BackendServer.Fault("This ride is already over.");
            }
            if (ride.leg > 0) {
                throw new BackendServer.Fault("Your driver is already on the way. Please call the call centre.");
            }
            ride.canceled = true;
            return null;
        });

        server.register("api/reservation/vehicle-location", input -> {
            State.Ride ride = ride(state, input);
            if (ride.leg == 0 || ride.canceled) {
                throw new BackendServer.Fault("No driver is on the way yet.");
            }
            if (ride.leg < 3) {
                advance(ride);
            }
            JsonObject location = new JsonObject();
            location.addProperty("Latitude", ride.carLat);
            location.addProperty("Longitude", ride.carLng);
            JsonObject reply = new JsonObject();
            reply.add("Location", location);
            return reply;
        });

        server.register("api/reservation/rate", input -> {
            State.Ride ride = ride(state, input);
            int rate = input.integer("Rate");
            if (ride.leg != 3) {
                throw new BackendServer.Fault("A ride can be rated once it is over.");
            }
            if (rate < 1 || rate > 5) {
                throw new BackendServer.Fault("Give one to five stars.");
            }
            ride.rate = rate;
            ride.comment = input.string("Comment");
            return null;
        });
    }

    /** A paid, waiting ride gets the next driver, who sets off from its base to the pick-up. */
    static void start(State state, State.Ride ride) {
        if (ride.canceled || ride.leg != 0 || ride.order.orderStatus != 1) {
            throw new IllegalStateException("Reservation " + ride.reservationId + " cannot start.");
        }
        ride.driver = state.nextDriver();
        ride.carLat = ride.driver.get("BaseLat").getAsDouble();
        ride.carLng = ride.driver.get("BaseLng").getAsDouble();
        ride.leg = 1;
        ride.legLength = GeocodeEndpoints.metres(ride.carLat, ride.carLng, ride.source.get("Lat").getAsDouble(), ride.source.get("Lng").getAsDouble());
    }

    /** One step of the car towards its target: a tenth of the leg, at least 500 m. */
    static void advance(State.Ride ride) {
        if (ride.leg != 1 && ride.leg != 2) {
            throw new IllegalStateException("Reservation " + ride.reservationId + " is not on the road.");
        }
        JsonObject target = ride.leg == 1 ? ride.source : ride.dest;
        double targetLat = target.get("Lat").getAsDouble();
        double targetLng = target.get("Lng").getAsDouble();
        double remaining = GeocodeEndpoints.metres(ride.carLat, ride.carLng, targetLat, targetLng);
        double step = Math.max(MIN_STEP_METRES, ride.legLength / STEPS_PER_LEG);
        if (remaining > step) {
            ride.carLat += (targetLat - ride.carLat) * step / remaining;
            ride.carLng += (targetLng - ride.carLng) * step / remaining;
        } else if (ride.leg == 1) {
            ride.carLat = targetLat;
            ride.carLng = targetLng;
            ride.leg = 2;
            ride.legLength = GeocodeEndpoints.metres(ride.source, ride.dest);
        } else {
            complete(ride);
        }
    }

    /** The car is at the destination and the ride is over. */
    static void complete(State.Ride ride) {
        if (ride.leg != 1 && ride.leg != 2) {
            throw new IllegalStateException("Reservation " + ride.reservationId + " is not on the road.");
        }
        ride.carLat = ride.dest.get("Lat").getAsDouble();
        ride.carLng = ride.dest.get("Lng").getAsDouble();
        ride.leg = 3;
    }

    private static JsonObject reservation(State.Ride ride) {
        JsonObject r = new JsonObject();
        r.addProperty("ReservationId", ride.reservationId);
        r.addProperty("IsPast", ride.leg == 3);
        r.addProperty("IsDriverOnRoad", ride.leg == 1 || ride.leg == 2);
        r.addProperty("IsCompleted", ride.leg == 3);
        r.addProperty("DepartureTime", BookingEndpoints.display(ride.departure));
        r.addProperty("SourcePlace", ride.source.get("Name").getAsString());
        r.addProperty("SourceShortAddress", ride.source.get("ShortAddress").getAsString());
        r.addProperty("SourceLat", ride.source.get("Lat").getAsDouble());
        r.addProperty("SourceLong", ride.source.get("Lng").getAsDouble());
        r.addProperty("DestPlace", ride.dest.get("Name").getAsString());
        r.addProperty("DestShortAddress", ride.dest.get("ShortAddress").getAsString());
        r.addProperty("DestLat", ride.dest.get("Lat").getAsDouble());
        r.addProperty("DestLong", ride.dest.get("Lng").getAsDouble());
        r.addProperty("VehicleModel", ride.vehicleModel);
        if (ride.driver != null) {
            for (String field : new String[] {"VehiclePlate", "DriverName", "DriverPhone", "DriverProfilePhoto"}) {
                r.add(field, ride.driver.get(field));
            }
        }
        r.addProperty("Price", ride.price);
        return r;
    }

    private static State.Ride ride(State state, BackendServer.Input input) {
        State.Ride ride = state.rides.get(input.integer("ReservationId"));
        if (ride == null) {
            throw new BackendServer.Fault("Reservation not found.");
        }
        return ride;
    }
}
