/*
 * The customer's profile as returned by the server, read-only through getters. getFullPhoneNumber
 * joins the two phone fields into one string without a plus sign.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * The logged-in customer.
 */
public class Profile implements Serializable {

    private int CustomerId;
    private String Name;
    private String Surname;
    private String Phone;
    private String PhoneCountryCode;
    private String EmailAddress;
    private String InvitationCode;
    /**
     * IsCorporate and the two payment flags are independent, and each reads false when the reply
     * omits it.
     */
    private boolean IsCorporate;
    private boolean IsLaterCreditCardPayment;
    private boolean IsCurrentAccount;

    public int getCustomerId() {
        return CustomerId;
    }

    public String getName() {
        return Name;
    }

    public String getSurname() {
        return Surname;
    }

    public String getPhone() {
        return Phone;
    }

    public String getPhoneCountryCode() {
        return PhoneCountryCode;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public String getInvitationCode() {
        return InvitationCode;
    }

    public boolean isCorporate() {
        return IsCorporate;
    }

    public boolean isLaterCreditCardPayment() {
        return IsLaterCreditCardPayment;
    }

    public boolean isCurrentAccount() {
        return IsCurrentAccount;
    }

    /**
     * Country code followed by the number, without "+", e.g. 905321234567.
     */
    public String getFullPhoneNumber() {
        // Plain concatenation with no separator or trimming, so whatever spacing or leading zero
        // Phone holds is kept.
        return PhoneCountryCode + Phone;
    }
}
