/*
 * A request holding a customer's id, name, surname, phone, phone country code and email address;
 * each value is set through its own setter, and none of them is checked.
 */
package com.torlezo.network.request;

public class UpdateCustomerRequest extends BaseRequest {
    private int CustomerId;
    private String Name;
    private String Surname;
    private String Phone;
    private String EmailAddress;
    /**
     * Kept apart from Phone and set through its own setter.
     */
    private String PhoneCountryCode;

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public void setPhoneCountryCode(String phoneCountryCode) { this.PhoneCountryCode = phoneCountryCode; }

}
