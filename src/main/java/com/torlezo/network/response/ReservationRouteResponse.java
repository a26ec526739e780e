/*
 * Distance and duration are ints, so a missing key reads as 0; the polyline string stays encoded
 * and is left for the caller to decode.
 */
package com.torlezo.network.response;

/**
 * Route between two places: distance in metres, duration in seconds, encoded polyline.
 */
public class ReservationRouteResponse extends BaseResponse {

    private int Distance;
    private int Duration;
    private String Polyline;

    public int getDistance() {
        return Distance;
    }

    public int getDuration() {
        return Duration;
    }

    public String getPolyline() {
        return Polyline;
    }
}
