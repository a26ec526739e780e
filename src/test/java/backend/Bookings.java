/*
 * Writes a booked ride straight into the BackendServer's State, without going through HTTP, so a
 * test can start with an existing reservation. It creates an order and its single ride, links
 * them, and registers both in the state's maps.
 */
package backend;

import java.util.Date;

/** For tests: a paid order with one ride, as a card payment through PROCESS_ORDER leaves it. */
public final class Bookings {

    private Bookings() {
    }

    /** Books a ride between two places of places.json for the customer; returns its reservation id. */
    public static int book(BackendServer backend, int customerId, String sourcePlaceId, String destPlaceId, Date departure) {
        State state = backend.state;
        // The whole booking is built under the state's lock, so other code synchronizing on the
        // same State never sees an order without its ride.
        synchronized (state) {
            // Each call draws two ids from nextId: the first, as text, becomes the order id, and
            // the second becomes the reservation id that is returned.
            State.Order order = new State.Order(String.valueOf(state.nextId()), customerId, 0);
            order.orderStatus = 1;
            State.Ride ride = new State.Ride(state.nextId(), order, GeocodeEndpoints.point(state, sourcePlaceId, 0, 0, "source"),
                    GeocodeEndpoints.point(state, destPlaceId, 0, 0, "destination"), departure, 450, "Fiat Doblo");
            order.rides.add(ride);
            state.orders.put(order.orderId, order);
            state.rides.put(ride.reservationId, ride);
            return ride.reservationId;
        }
    }
}
