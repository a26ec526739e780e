/*
 * Holds a rating and a comment for one reservation; nothing here limits Rate to a range, so any
 * int the caller sets passes through.
 */
package com.torlezo.network.request;

public class RateReservationRequest extends BaseRequest {

    private int ReservationId;
    private int Rate;
    private String Comment;

    public void setReservationId(int reservationId) {
        ReservationId = reservationId;
    }

    public void setRate(int rate) {
        Rate = rate;
    }

    public void setComment(String comment) {
        Comment = comment;
    }
}
