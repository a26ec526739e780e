/*
 * A further traveller on an order, built by the app through setters. Its field names are the wire
 * keys and differ from Passenger's, for example PassengerIdNumber against IdNumber.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A further passenger of an order.
 */
public class OtherPassenger implements Serializable {

    private String Name;
    private String PassengerIdNumber;
    /**
     * A plain int with no range check here.
     */
    private int PassengerGender;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPassengerIdNumber() {
        return PassengerIdNumber;
    }

    public void setPassengerIdNumber(String passengerIdNumber) {
        PassengerIdNumber = passengerIdNumber;
    }

    public int getPassengerGender() {
        return PassengerGender;
    }

    public void setPassengerGender(int passengerGender) {
        PassengerGender = passengerGender;
    }
}
