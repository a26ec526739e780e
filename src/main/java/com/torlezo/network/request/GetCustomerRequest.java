/*
 * The customer id is set once in the constructor, and there is no setter.
 */
package com.torlezo.network.request;

public class GetCustomerRequest extends BaseRequest {

    private int CustomerId;

    public GetCustomerRequest(int customerId) {
        CustomerId = customerId;
    }
}
