/*
 * Pairs a mobile phone number with the activation code to check for it; both are plain strings
 * with no format checks.
 */
package com.torlezo.network.request;

public class SmsVerificationRequest extends BaseRequest {

    private String MobilePhone;
    private String ActivationCode;

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public void setActivationCode(String activationCode) {
        ActivationCode = activationCode;
    }
}
