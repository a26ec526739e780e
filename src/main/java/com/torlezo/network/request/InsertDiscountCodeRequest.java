/*
 * Sends a discount code together with the trip details: departure, vehicle price, round-trip flag,
 * return time and customer.
 */
package com.torlezo.network.request;

import java.util.Date;

public class InsertDiscountCodeRequest extends BaseRequest {

    private String DiscountCode;
    private Date DepartureTime;
    private double VehiclePrice;
    /**
     * setRoundTrip writes IsRoundTrip, and the field name is the key sent. Nothing here ties
     * ReturnDepartureTime to this flag.
     */
    private boolean IsRoundTrip;
    private Date ReturnDepartureTime;
    private int CustomerId;

    public void setDiscountCode(String discountCode) {
        DiscountCode = discountCode;
    }

    public void setDepartureTime(Date departureTime) {
        DepartureTime = departureTime;
    }

    public void setVehiclePrice(double vehiclePrice) {
        VehiclePrice = vehiclePrice;
    }

    public void setRoundTrip(boolean roundTrip) {
        IsRoundTrip = roundTrip;
    }

    public void setReturnDepartureTime(Date returnDepartureTime) {
        ReturnDepartureTime = returnDepartureTime;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }
}
