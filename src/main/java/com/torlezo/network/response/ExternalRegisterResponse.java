/*
 * Gives the customer id made by an external registration; 0 if missing.
 */
package com.torlezo.network.response;

public class ExternalRegisterResponse extends BaseResponse {

    private int CustomerId;

    public int getCustomerId() {
        return CustomerId;
    }
}
