/*
 * Carries only the id of the reservation to cancel.
 */
package com.torlezo.network.request;

public class CancelOrderRequest extends BaseRequest {

    private int ReservationId;

    public void setReservationId(int reservationId) {
        ReservationId = reservationId;
    }
}
