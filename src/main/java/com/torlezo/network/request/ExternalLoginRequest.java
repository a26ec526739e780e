/*
 * Sends an access token from an outside sign-in provider together with the provider's name; both
 * are plain strings.
 */
package com.torlezo.network.request;

public class ExternalLoginRequest extends BaseRequest {

    private String ExternalAccessToken;
    private String Provider;

    public void setExternalAccessToken(String externalAccessToken) {
        ExternalAccessToken = externalAccessToken;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }
}
