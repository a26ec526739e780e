/*
 * Carries only the id of the saved passenger to delete, under the key CustomerPassengerId.
 */
package com.torlezo.network.request;

public class DeletePassengerRequest extends BaseRequest {

    private int CustomerPassengerId;

    public void setCustomerPassengerId(int customerPassengerId) {
        CustomerPassengerId = customerPassengerId;
    }
}
