/*
 * Sends a card number with the customer id. The number is a String, so leading zeros and long
 * digit runs survive.
 */
package com.torlezo.network.request;

public class GetMasterPassTokenRequest extends BaseRequest {

    private String CardNumber;
    private int CustomerId;

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }
}
