/*
 * Holds a picked place's name, address and coordinates. Setters fill these, but the place id has
 * only a getter and stays null unless it is filled by reflection.
 */
package com.torlezo.content.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A place picked on the map or from an address. An empty place id means the coordinates are used.
 */
public class Place implements Serializable {

    private String PlaceId;
    private String DisplayName;
    private String Address;
    private double Latitude;
    private double Longitude;

    public Place() {
    }

    public String getPlaceId() {
        return PlaceId;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * Builds a new LatLng from the current fields on each call; a place whose coordinates were
     * never set gives 0,0.
     */
    public LatLng getLatLng() {
        return new LatLng(Latitude, Longitude);
    }
}
