/*
 * Sends a password login with the phone split into number and country code, the same split Profile
 * uses.
 */
package com.torlezo.network.request;

public class LoginRequest extends BaseRequest {

    private String Password;
    private String Phone;
    private String PhoneCountryCode;

    public void setPassword(String password) {
        Password = password;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        PhoneCountryCode = phoneCountryCode;
    }
}
