/*
 * Lists the customer's reservations; the list is null, not empty, when the reply has no
 * Reservations key.
 */
package com.torlezo.network.response;

import com.torlezo.network.model.Reservation;

import java.util.List;

public class ReservationListResponse extends BaseResponse {

    private List<Reservation> Reservations;

    public List<Reservation> getReservations() {
        return Reservations;
    }
}
