/*
 * Asks whether a user has this phone; the number and its country code travel as separate strings.
 */
package com.torlezo.network.request;

public class UserIsExistRequest extends BaseRequest {

    private String Phone;
    private String PhoneCountryCode;

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        PhoneCountryCode = phoneCountryCode;
    }
}
