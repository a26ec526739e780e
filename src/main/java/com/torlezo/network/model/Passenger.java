/*
 * A saved passenger that is read from replies and also built by the app through setters, then sent
 * inside AddPassengerRequest. The field names are the wire keys, so they must keep their exact
 * spelling and casing.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A passenger saved by the customer. Gender 1 is man, 2 is woman.
 */
public class Passenger implements Serializable {

    /**
     * Reads 0 until it is set or filled from a reply.
     */
    private int CustomerPassengerId;
    private String Name;
    private String Phone;
    private String EmailAddress;
    private String IdNumber;
    /**
     * Only 1 and 2 carry a meaning per the class comment. Other values are not rejected here, and
     * an unset field reads 0.
     */
    private int Gender;
    private boolean IsDefault;

    public int getCustomerPassengerId() {
        return CustomerPassengerId;
    }

    public void setCustomerPassengerId(int customerPassengerId) {
        CustomerPassengerId = customerPassengerId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public String getIdNumber() {
        return IdNumber;
    }

    public void setIdNumber(String idNumber) {
        IdNumber = idNumber;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public void setDefault(boolean isDefault) {
        IsDefault = isDefault;
    }
}
