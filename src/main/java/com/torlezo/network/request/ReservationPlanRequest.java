/*
 * Describes a planned trip: the customer, both ends as coordinates plus a place id, an estimated
 * distance and duration, a round-trip flag and departure times. Each setter only stores its value;
 * nothing here checks that the two ends differ or that the return departure comes after the first
 * one.
 */
package com.torlezo.network.request;

import java.util.Date;

public class ReservationPlanRequest extends BaseRequest {

    private int CustomerId;
    private double SourceLat;
    private double SourceLong;
    private String SourcePlaceId;
    private double DestLat;
    private double DestLong;
    private String DestPlaceId;
    /**
     * Whole numbers, so the caller must round any fractional estimate before setting it.
     */
    private int EstimatedDistance;
    private int EstimatedDuration;
    /**
     * Set through setRoundTrip, whose name drops the field's Is prefix.
     */
    private boolean IsRoundTrip;
    /**
     * Date is mutable and the setter keeps the caller's reference, so changing that object
     * afterwards changes this request too.
     */
    private Date DepartureTime;
    /**
     * Stays null unless set.
     */
    private Date ReturnDepartureTime;

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public void setSourceLat(double sourceLat) {
        SourceLat = sourceLat;
    }

    public void setSourceLong(double sourceLong) {
        SourceLong = sourceLong;
    }

    public void setSourcePlaceId(String sourcePlaceId) {
        SourcePlaceId = sourcePlaceId;
    }

    public void setDestLat(double destLat) {
        DestLat = destLat;
    }

    public void setDestLong(double destLong) {
        DestLong = destLong;
    }

    public void setDestPlaceId(String destPlaceId) {
        DestPlaceId = destPlaceId;
    }

    public void setEstimatedDistance(int estimatedDistance) {
        EstimatedDistance = estimatedDistance;
    }

    public void setEstimatedDuration(int estimatedDuration) {
        EstimatedDuration = estimatedDuration;
    }

    public void setRoundTrip(boolean roundTrip) {
        IsRoundTrip = roundTrip;
    }

    public void setDepartureTime(Date departureTime) {
        DepartureTime = departureTime;
    }

    public void setReturnDepartureTime(Date returnDepartureTime) {
        ReturnDepartureTime = returnDepartureTime;
    }
}
