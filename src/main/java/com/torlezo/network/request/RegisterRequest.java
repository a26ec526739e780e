/*
 * Carries the fields of a new account: e-mail, name, surname, password, a phone number with its
 * country code kept apart, and an invitation code. The setters store values exactly as given, with
 * no trimming or checks, so any validation belongs to the caller; a field never set stays null.
 */
package com.torlezo.network.request;

public class RegisterRequest extends BaseRequest {

    private String Email;
    private String Name;
    private String Surname;
    private String Password;
    private String Phone;
    private String InvitationCode;
    private String PhoneCountryCode;

    public void setEmail(String email) {
        Email = email;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setInvitationCode(String invitationCode) {
        InvitationCode = invitationCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        PhoneCountryCode = phoneCountryCode;
    }
}
