package com.torlezo.network.request;

import com.torlezo.network.model.Passenger;

public class UpdatePassengerRequest extends BaseRequest {

    private int CustomerId;
    private Passenger CustomerPassengerView;

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public void setCustomerPassengerView(Passenger customerPassengerView) {
        CustomerPassengerView = customerPassengerView;
    }
}
