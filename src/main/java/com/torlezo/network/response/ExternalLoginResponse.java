/*
 * Gives the customer id of an external login; 0 if the key is missing.
 */
package com.torlezo.network.response;

public class ExternalLoginResponse extends BaseResponse {

    private int CustomerId;

    public int getCustomerId() {
        return CustomerId;
    }
}
