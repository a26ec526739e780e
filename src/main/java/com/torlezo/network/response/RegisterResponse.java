/*
 * Gives the new customer's id; 0 if the reply lacks it.
 */
package com.torlezo.network.response;

public class RegisterResponse extends BaseResponse {

    private int CustomerId;

    public int getCustomerId() {
        return CustomerId;
    }
}
