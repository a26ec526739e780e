/*
 * Pairs a push token with a customer id; PushNotificationService builds one when a new token
 * arrives.
 */
package com.torlezo.network.request;

public class PnTokenAddRequest extends BaseRequest {

    private String Token;
    private int CustomerId;

    public void setToken(String token) {
        Token = token;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }
}
