/*
 * Registers through an outside provider. It declares the token and provider fields of
 * ExternalLoginRequest again, plus phone, country code, e-mail and invitation code.
 */
package com.torlezo.network.request;

public class ExternalRegisterRequest extends BaseRequest {

    private String ExternalAccessToken;
    private String Provider;
    private String Phone;
    private String PhoneCountryCode;
    /**
     * The key is Email here, not EmailAddress as in Profile, because the field name is what goes
     * on the wire.
     */
    private String Email;
    private String InvitationCode;

    public void setExternalAccessToken(String externalAccessToken) {
        ExternalAccessToken = externalAccessToken;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        PhoneCountryCode = phoneCountryCode;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setInvitationCode(String invitationCode) {
        InvitationCode = invitationCode;
    }
}
