/*
 * Gives a vehicle's position as a nested Location, which is null when absent.
 */
package com.torlezo.network.response;

public class GetVehicleLocationResponse extends BaseResponse {

    private Location Location;

    public Location getLocation() {
        return Location;
    }

    /**
     * Serializable like BaseResponse, so the whole reply can be written out.
     */
    public static class Location implements java.io.Serializable {

        private double Latitude;
        private double Longitude;

        public double getLatitude() {
            return Latitude;
        }

        public double getLongitude() {
            return Longitude;
        }
    }
}
