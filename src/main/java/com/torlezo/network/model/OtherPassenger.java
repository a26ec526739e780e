package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A further passenger of an order.
 */
public class OtherPassenger implements Serializable {

    private String Name;
    private String PassengerIdNumber;
    private int PassengerGender;

    public void setName(String name) {
        Name = name;
    }

    public void setPassengerIdNumber(String passengerIdNumber) {
        PassengerIdNumber = passengerIdNumber;
    }

    public void setPassengerGender(int passengerGender) {
        PassengerGender = passengerGender;
    }
}
