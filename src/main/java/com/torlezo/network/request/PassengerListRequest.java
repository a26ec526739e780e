/*
 * Names the customer whose passengers are asked for; the id stays 0 unless set.
 */
package com.torlezo.network.request;

public class PassengerListRequest extends BaseRequest {

    private int CustomerId;

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }
}
