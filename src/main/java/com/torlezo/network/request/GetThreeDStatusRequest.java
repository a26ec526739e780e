/*
 * Carries only an order id, as a string, set through its setter.
 */
package com.torlezo.network.request;

public class GetThreeDStatusRequest extends BaseRequest {

    private String OrderId;

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }
}
